/*
 * Adapts a MonetizationActionHandler to the SkippableAdScreen contract: showing forwards the click
 * with the inherited clickSource, resetting records an opportunity, and readiness mirrors the
 * handler.
 */
package io.tormera.sdk

import android.app.Activity

internal class AppStorePurchaseHandler(
    private val appStoreManager: MonetizationActionHandler,
    context: RewardedAdPresenter,
    logger: Logger
) : SkippableAdScreen(context, logger) {

    override fun displayAd(activity: Activity, action: GestureType) {
        appStoreManager.trackOnlineClick(activity, action, clickSource, IgnoreResultLambda.instance)
    }

    override fun reset() {
        appStoreManager.trackOnlineOpportunity()
    }

    override val isReady: Boolean get() = appStoreManager.isReady

    /**
     * A stateless shared callback that discards the AdLoadState reported for the click.
     */
    class IgnoreResultLambda private constructor() : Function1<AdLoadState, Unit> {
        override fun invoke(it: AdLoadState) {}

        companion object {
            val instance =
                IgnoreResultLambda()
        }
    }
}
