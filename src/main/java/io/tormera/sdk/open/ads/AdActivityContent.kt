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
import io.tormera.sdk.renderAdScreen
import io.tormera.sdk.renderPlaybackOverlay
import io.tormera.sdk.showAdDialogs
import io.tormera.sdk.withDragGesture

@Composable
fun AdActivityContent(activity: AdActivity) {
    val viewModel = activity.viewModel
    val immersiveHelper = activity.immersiveHelper

    // The outer box takes drag gestures over the whole screen and routes them to
    // FullscreenActionLambda.
    Box(
        modifier = withDragGesture(
            Modifier.testTag("adFullscreenArea_AdActivity"),
            FullscreenActionLambda(activity)
        )
    ) {
        // The video is centred in its own full-size box, beneath every later child.
        Box(modifier = Modifier.fillMaxSize()) {
            VideoSurface(
                modifier = Modifier.align(Alignment.Center),
                onSurfaceLifecycle = SurfaceLifecycleLambda(activity)
            )
        }

        // Later Box children draw over earlier ones, so this order sets the layering, with the
        // install screen on top.
        renderPlaybackOverlay(activity, viewModel, immersiveHelper)
        renderAdScreen(activity, viewModel, immersiveHelper, AdActionForwarder(activity))
        AdLoadingIndicator()
        activity.showAdDialogs(viewModel)
        InstallScreen(
            viewModel = viewModel,
            immersiveHelper = immersiveHelper,
            onAdAction = AdActionRelay(activity)
        )
    }
}
