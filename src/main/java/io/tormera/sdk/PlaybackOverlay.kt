/*
 * RewardsViewModel implements this contract. There, setItem ignores null, and dismiss clears both
 * loading flags. The composables get the offer state, or a FullscreenUIManager, and report taps
 * back through onGesture as GestureType values.
 */
package io.tormera.sdk

import android.app.Activity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier

/**
 * Overlay drawn over ad playback, holding the current reward item and its visibility.
 */
internal interface PlaybackOverlay {
    fun setItem(item: MonetizationReward?)

    val state: OfferContent

    fun setVisible(visible: Boolean)

    @Composable
    fun renderOverlay(modifier: Modifier, state: State<OfferContent>, onGesture: (GestureType) -> Unit)

    @Composable
    fun renderHeader(onGesture: (GestureType) -> Unit)

    @Composable
    fun renderContent(manager: FullscreenUIManager, onGesture: (GestureType) -> Unit, onError: (FetchError) -> Unit)

    suspend fun showAd(activity: Activity, gesture: GestureType, flag: Boolean, callback: (ImageSource) -> Unit)

    suspend fun dismiss()
}
