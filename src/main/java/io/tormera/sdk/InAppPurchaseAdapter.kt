/*
 * Shows an in-app purchase instead of an ad by passing the click to the purchase manager, and asks
 * that manager whether it is ready. When the click result is Loading, it remembers the product id.
 * After the base show-finished handling, that product is reported to the listener. Reset reports
 * an opportunity to the manager.
 */
package io.tormera.sdk

import android.app.Activity

internal class InAppPurchaseAdapter(
    private val inAppPurchaseManager: MonetizationAction,
    context: RewardedAdPresenter,
    logger: Logger
) : AbstractAd(context, logger) {
    private var purchasedProductId: String? = null

    override fun displayAd(activity: Activity, action: ButtonScope) {
        inAppPurchaseManager.trackOnlineClick(
            activity,
            action,
            clickSource,
            { result ->
                logger.debug("onOnlineMonetizationClick - result = $result")
                // Only a Loading result records the product, and a missing in-app purchase entry
                // records null.
                if (result is AdLoadState.Loading) {
                    purchasedProductId = ad.advertising.inAppPurchase?.productId
                }
            }
        )
    }

    override fun reset() {
        inAppPurchaseManager.trackOnlineOpportunity()
    }

    override val isReady: Boolean get() = inAppPurchaseManager.isReady

    override fun onShowFinished(e: ShowError?) {
        super.onShowFinished(e)
        // Without a recorded product, only the base handling runs.
        val purchasedProductId = purchasedProductId ?: return
        listener.onUserPurchasedProducts(listOf(purchasedProductId))
    }
}
