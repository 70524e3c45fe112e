/*
 * Passes the holder's current item to the callback on each invocation.
 */
package io.tormera.sdk

internal class EventCallbackLambda(private val callback: (ImageSource) -> Unit, private val holder: ClaimRewardScreen) {
    operator fun invoke() {
        callback(holder.item)
    }
}
