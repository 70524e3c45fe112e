/*
 * Handles a gesture on the full-screen ad area. It acts only when isWithinCloseArea accepts the
 * touch position and the view model allows clicks. It then passes the action to
 * fullscreenBehaviour, tagged by whether the end screen or the video was showing. Finally it hides
 * the loader, either after a delay or at once, depending on whether sound is enabled.
 */
package io.tormera.sdk.open.ads

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.IntSize

import io.tormera.sdk.ButtonScope
import io.tormera.sdk.PlacementKind
import io.tormera.sdk.PlaybackState

class FullscreenActionLambda(
    private val activity: AdActivity
) : Function3<ButtonScope, Offset, IntSize, Unit> {

    override fun invoke(action: ButtonScope, offset: Offset, size: IntSize) {
        val viewModel = activity.viewModel

        if (AdActivity.isWithinCloseArea(
                activity, offset.x,
                offset.y,
                size.width.toFloat(),
                size.height.toFloat(),
                viewModel.playbackState.value
            ).not()
        ) {
            return
        }

        if (viewModel.canProcessClick.not()) return

        if (viewModel.isAdFinished.value) viewModel.cancelDelayedTimer()

        val meta = viewModel.productMeta.value

        // For example, ENDSCREEN yields FULLSCREEN_CTA_ENDSCREEN, and every other playback state
        // yields FULLSCREEN_CTA_VIDEO.
        val kind =
            if (viewModel.playbackState.value == PlaybackState.ENDSCREEN) PlacementKind.FULLSCREEN_CTA_ENDSCREEN
            else PlacementKind.FULLSCREEN_CTA_VIDEO

        viewModel.fullscreenBehaviour.handleAction(activity, action, kind)

        if (viewModel.isSoundEnabled.value)
            viewModel.hideLoaderAfterDelay()
        else {
            // With sound off, ctaHandled is set before the loader is forced away.
            viewModel.ctaHandled.value = true
            viewModel.forceHideLoader()
        }
    }
}
