/*
 * Hides the claim-reward screen, waits 300 ms, then finishes the activity.
 */
package io.tormera.sdk

import io.tormera.sdk.open.claimReward.ClaimRewardActivity
import kotlinx.coroutines.delay

internal suspend fun ClaimRewardActivity.finishClaimReward() {
    visibleEvents.emit(false)
    delay(300)
    finish()
}
