/*
 * Reports a claim-reward failure: tracks it with an OFFLINE reward source, logs it in debug
 * builds, and calls the listener on Main.
 */
package io.tormera.sdk

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class RewardFailureHandler(
    private val analytics: Analytics,
    private val listener: ClaimRewardsListener
) : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        // Any other throwable becomes INTERNAL_ERROR and keeps only its message.
        val error = if (e is ClaimRewardError) e else ClaimRewardError(ClaimRewardError.Type.INTERNAL_ERROR, e.message)

        analytics.track(AnalyticsEvent.ClaimRewards.failed(error), source = RewardSource.OFFLINE)

        TormeraAds.logger.logIfDebug {
            "onRewardScreenFailed with error: ${error.type.nameBeautified}"
        }

        CoroutineScope(Dispatchers.Main).launch {
            listener.onRewardScreenFailed(error)
        }
    }
}
