/*
 * Decides whether a store product's screen may show for a screen type, builds that screen as a
 * composable, and is told of loaded or updated campaigns and reward events.
 */
package io.tormera.sdk

import androidx.compose.runtime.Composable

internal interface AdViewController : CountedItems {

    fun canShow(screenType: ScreenType, storeProduct: StoreProduct): Boolean

    /**
     * The result is nullable, so callers must handle getting no composable; install taps go to
     * onInstallClick and failures go to onClose.
     */
    @Composable
    fun createComposable(trigger: ScreenType?, product: StoreProduct, fullscreenUIManager: FullscreenUIManager,
            onInstallClick: (ButtonScope) -> Unit, onClose: (FetchError) -> Unit): (@Composable () -> Unit)?

    fun onCampaignsLoaded(ads: List<Advertising>)

    fun onCampaignsUpdated(ads: List<Advertising>)

    fun onEventsLoaded(rewards: List<MonetizationReward>)

    fun onEventsUpdated(rewards: List<MonetizationReward>)
}
