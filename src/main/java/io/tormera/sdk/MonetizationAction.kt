package io.tormera.sdk

import android.app.Activity
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Handles monetization actions by launching the in-app purchase of a reward.
 * @param logger Destination for all the logs
 * @param purchaseManager Performs the in-app purchase.
 * @param ioDispatcher Dispatcher the purchase coroutine is launched on.
 */
internal class MonetizationAction(
    private val logger: Logger,
    repository: AdRepository,
    adTrackerFilter: AdTrackerFilter,
    ad: TormeraAdImpl,
    private val purchaseManager: InAppPurchaseManager,
    private val ioDispatcher: CoroutineDispatcher
) : ActionHandler(logger, repository, adTrackerFilter, ad) {

    override fun openAppStore(reward: MonetizationReward, activity: Activity, completion: (AdLoadState) -> Unit) {
        logger.d("onMonetizationAction - reward = ${reward.rewardId}")
        // A fresh scope is made on each call and not kept, so nothing here cancels the purchase
        // once launched.
        val coroutineScope = CoroutineScope(ioDispatcher)
        coroutineScope.launch {
            val inAppPurchase = AdWrapper(reward.inAppPurchase).mapToModel()
            val adLoadState = purchaseManager.makePurchaseInLambda(inAppPurchase, activity)
            logger.d("inAppPurchaseResult = $adLoadState, rewardId: ${reward.rewardId}")
            // Runs on an ioDispatcher thread, not the main thread, so callers touching UI must
            // switch threads themselves.
            completion.invoke(adLoadState)
        }
    }
}
