/*
 * Runs an in-app purchase offer as a skippable ad screen, delegating the click, opportunity
 * tracking and readiness to the monetization action.
 */
package io.tormera.sdk

import android.app.Activity

internal class InAppPurchaseFlow(
    private val inAppPurchaseManager: MonetizationAction,
    context: RewardedAdPresenter,
    logger: Logger,
) : SkippableAdScreen(context, logger) {

    private var purchasedProductId: String? = null

    override fun displayAd(activity: Activity, action: ButtonScope) {
        inAppPurchaseManager.trackOnlineClick(
            activity,
            action,
            clickSource = clickSource,
        ) { result ->
            logger.d { "onOnlineMonetizationClick - result = $result" }
            // Only a Loading result records the advertised product id, which onShowError later
            // reports.
            if (result is AdLoadState.Loading) {
                purchasedProductId = ad.advertising.inAppPurchase?.productId
            }
        }
    }

    override fun reset() {
        inAppPurchaseManager.trackOnlineOpportunity()
    }

    override val isReady: Boolean get() = inAppPurchaseManager.isReady

    override fun onShowError(e: ShowError?) {
        super.onShowError(e)
        // After the base handling, a recorded product is reported to the listener as purchased.
        purchasedProductId?.also { id ->
            listener.onUserPurchasedProducts(listOf(id))
        }
    }
}
