/*
 * Shows a RewardedAd built from a reward through AppStore on the main dispatcher, and turns the
 * playback callbacks into AdLoadState updates for the caller. A failure reports AdLoadState.Error
 * with its message, a dismissal reports AdLoadState.Loading, and completion reports nothing.
 */
package io.tormera.sdk

import android.app.Activity
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

internal class AppStoreMonetizationHandler(
    private val logger: Logger,
    repository: AdRepository,
    adTrackerFilter: AdTrackerFilter,
    private val appStore: AppStore,
    ioDispatcher: CoroutineDispatcher,
    private val mainDispatcher: CoroutineDispatcher,
) : AbstractOnlineTracker(logger, repository, adTrackerFilter, ioDispatcher) {

    override suspend fun handleOnlineAppStoreClick(
        reward: Reward,
        activity: Activity,
        adLoadStateCallback: (AdLoadState) -> Unit
    ) {
        logger.logD(this, "onMonetizationAction - reward = ${reward.company}", null)
        // The outcome reaches the caller only through the callbacks below, not as a return value.
        withContext(mainDispatcher) {
            // Only the reward's company and store are passed on to the ad.
            val rewardedAd = RewardedAd(reward.company, reward.store)
            appStore.show(
                rewardedAd,
                activity,
                object : PlaybackCallback {
                    override fun onComplete() {
                        // Do nothing.
                    }

                    override fun onFailure(error: String) {
                        logger.logD(this@AppStoreMonetizationHandler, "onFailed - error = $error", null)
                        adLoadStateCallback(AdLoadState.Error(error))
                    }

                    override fun onDismiss() {
                        adLoadStateCallback(AdLoadState.Loading)
                    }
                }
            )
        }
    }
}
