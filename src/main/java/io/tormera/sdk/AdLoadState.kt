/*
 * Tracks how far an ad load has got; only the failure state carries a message.
 */
package io.tormera.sdk

internal sealed class AdLoadState {
    object Idle : AdLoadState()
    object Loading : AdLoadState()
    object Ready : AdLoadState()
    data class Error(val message: String) : AdLoadState()
}
