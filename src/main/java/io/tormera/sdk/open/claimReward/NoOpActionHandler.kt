/*
 * Close-event callback that ignores every event; ClaimRewardColumnContent passes it to
 * FullscreenContent.
 */
package io.tormera.sdk.open.claimReward

import io.tormera.sdk.CloseEvent

internal object NoOpActionHandler : (CloseEvent) -> Unit {
    override fun invoke(event: CloseEvent) = Unit
}
