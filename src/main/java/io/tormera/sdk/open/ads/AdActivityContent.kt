/*
 * Builds the full-screen ad layout as one Compose Box whose children stack in call order, so the
 * video surface is at the bottom and the install screen is drawn last, on top. The outer box takes
 * drag gestures through FullscreenActionLambda. The ad screen reports taps through
 * AdActionForwarder and the install screen through AdActionRelay, and all of these end in view
 * model calls.
 */
package io.tormera.sdk.open.ads

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

import io.tormera.sdk.AdLoadingIndicator
import io.tormera.sdk.InstallScreen
import io.tormera.sdk.VideoSurface
import io.tormera.sdk.RenderAdScreen
import io.tormera.sdk.renderPlaybackOverlay
import io.tormera.sdk.showAdDialogs
import io.tormera.sdk.ScreenUtils.withDragGesture

@Composable
fun AdActivityContent(activity: AdActivity) {
    val viewModel = activity.viewModel
    val immersiveHelper = activity.immersiveHelper

    Box(
        modifier = Modifier.testTag("adFullscreenArea_AdActivity").withDragGesture(
            FullscreenActionLambda(activity)
        )
    ) {
        // This inner box fills the available space so the video surface can be centred in it,
        // whatever size the surface reports.
        Box(modifier = Modifier.fillMaxSize()) {
            VideoSurface(
                modifier = Modifier.align(Alignment.Center),
                onUpdateDisplay = SurfaceLifecycleLambda(activity)
            )
        }

        renderPlaybackOverlay(activity, viewModel, immersiveHelper)
        RenderAdScreen(activity, viewModel, immersiveHelper, AdActionForwarder(activity))
        AdLoadingIndicator()
        showAdDialogs(activity, viewModel)
        InstallScreen(
            viewModel = viewModel,
            fullscreenUIManager = immersiveHelper,
            onInstallClick = AdActionRelay(activity)
        )
    }
}
