/*
 * Handles an app-store click on a monetization reward by turning the reward's ad data into an
 * in-app product and asking PurchaseManager to buy it. The work is launched in a new coroutine on
 * ioDispatcher, so the suspend function returns before the purchase finishes and the outcome
 * arrives only through onAdLoadState.
 */
package io.tormera.sdk

import android.app.Activity
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class PurchaseMonetizationHandler(
  private val logger: Logger,
  repository: SessionHost,
  adTrackerFilter: AllowList,
  private val purchaseManager: PurchaseManager,
  private val ioDispatcher: CoroutineDispatcher
) : AbstractOnlineTracker(logger, repository, adTrackerFilter, ioDispatcher) {
  override suspend fun handleOnlineAppStoreClick(
    reward: MonetizationReward,
    activity: Activity,
    onAdLoadState: (AdLoadState) -> Unit
  ) {
    logger.debug { "onMonetizationAction - reward = ${reward.name}" }
    CoroutineScope(ioDispatcher).launch {
      val inAppProduct = RewardProduct(reward.adData).toInAppProduct()
      val adLoadState =
        withContext(purchaseManager.dispatcher) {
          purchaseManager.makeInAppPurchase(inAppProduct, activity)
        }
      logger.info { "Purchase for ${reward.name} requested. Result: $adLoadState" }
      onAdLoadState(adLoadState)
    }
  }
}
