package io.tormera.sdk

import android.app.Activity

internal class InAppPurchaseAdapter(
    private val inAppPurchaseManager: MonetizationAction,
    context: RewardedAdPresenter,
    logger: Logger
) : AbstractAd(context, logger) {
    private var purchasedProductId: String? = null

    override fun displayAd(activity: Activity, action: ButtonScope) {
        inAppPurchaseManager.purchase(
            activity,
            action,
            adInfo,
            { result ->
                logger.debug("onOnlineMonetizationClick - result = $result")
                // Only a Loading result records the product id, which is reported when the show
                // finishes.
                if (result is AdLoadState.Loading) {
                    purchasedProductId = offer.productId()
                }
            }
        )
    }

    override fun reset() {
        inAppPurchaseManager.reset()
    }

    override val isReady: Boolean get() = inAppPurchaseManager.isAvailable

    override fun onShowFinished(e: ShowError?) {
        // Base handling runs first, then the purchase is reported.
        super.onShowFinished(e)
        // Nothing is reported when no product id was recorded.
        val purchasedProductId = purchasedProductId ?: return
        listener.onUserPurchasedProducts(listOf(purchasedProductId))
    }
}
