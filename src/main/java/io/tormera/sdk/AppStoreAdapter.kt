/*
 * Adapts a MonetizationActionHandler to AbstractAd: reset records an opportunity, readiness
 * mirrors the handler, and display forwards a click.
 */
package io.tormera.sdk

import android.app.Activity

internal class AppStoreAdapter(
    private val appStoreManager: MonetizationActionHandler,
    context: RewardedAdPresenter,
    logger: Logger
) : AbstractAd(context, logger) {

    /**
     * Shared no-op callback, so the purchase outcome of a displayed ad is dropped.
     */
    private object PurchaseResultIgnorer : (AdLoadState) -> Unit {
        override fun invoke(result: AdLoadState) {
            // Ignore result
        }
    }

    override fun reset() = appStoreManager.trackOnlineOpportunity()
    override val isReady: Boolean get() = appStoreManager.isReady

    override fun displayAd(activity: Activity, action: GestureType) {
        appStoreManager.trackOnlineClick(activity, action, clickSource, PurchaseResultIgnorer)
    }
}
