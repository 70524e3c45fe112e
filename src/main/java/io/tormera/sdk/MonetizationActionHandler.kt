/*
 * Handles the monetization action by showing a rewarded ad through the app store on the main
 * dispatcher, then turning its playback callbacks into load states for the caller. openAppStore
 * logs the reward, wraps its id and ad in a RewardedAd, and hands show a MonetizationCallback that
 * reports failure as Error and dismissal as Loading.
 */
package io.tormera.sdk

import android.app.Activity
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class MonetizationActionHandler(private val logger: Logger,
                                repository: AdRepository,
                                adTrackerFilter: AdTrackerFilter,
                                ad: TormeraAdImpl,
                                private val appStore: AppStore,
                                private val mainDispatcher: CoroutineDispatcher)
: ActionHandler(logger, repository, adTrackerFilter, ad) {

    override fun openAppStore(reward: Reward, activity: Activity, completion: (AdLoadState) -> Unit) {
        logger.d(message = { "onMonetizationAction - reward = ${reward.id}" })

        CoroutineScope(mainDispatcher).launch {
            val rewardedAd = RewardedAd(reward.id, reward.ad)
            appStore.show(rewardedAd, activity, MonetizationCallback(completion))
        }
    }

    private class MonetizationCallback(private val completion: (AdLoadState) -> Unit) : PlaybackCallback {
        override fun onFailure(error: String) {
            completion(AdLoadState.Error(error))
        }

        override fun onComplete() {
        }

        /**
         * Dismissal is reported as Loading rather than a success state; PurchaseResultHandler, for
         * one, acts only on Loading.
         */
        override fun onDismiss() {
            completion(AdLoadState.Loading)
        }
    }
}
