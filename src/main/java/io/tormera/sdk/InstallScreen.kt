package io.tormera.sdk

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@Composable
internal fun InstallScreen(
    viewModel: PlaybackViewModel,
    fullscreenUIManager: FullscreenUIManager,
    onInstallClick: (InstallClickEvent) -> Unit,
) {
    // Nothing to render unless the end screen is pending.
    if (!viewModel.isEndScreenPending.value) return

    // End screen currently supports store products only.
    val product = remember { viewModel.uiState.value.product } as? StoreProduct ?: return

    // If createComposable returns null, the fallback runs during composition and clears the
    // pending flag, so the next recomposition returns early.
    viewModel.communication.appSheetDisplayController.createComposable(
        trigger = when (viewModel.playbackState.value) {
            // With no playback state, the trigger is null.
            null -> null
            PlaybackState.PLAYBACK -> ScreenSource.PLAYBACK_SCREEN
            PlaybackState.ENDSCREEN -> ScreenSource.AD_COMPLETION_SCREEN
        },
        product = product,
        fullscreenUIManager = fullscreenUIManager,
        onInstallClick = onInstallClick,
        // Close the end screen when the app sheet dismisses for any reason.
        onClose = {
            viewModel.logger.log("endScreen.close")
            viewModel.isEndScreenPending.value = false
            viewModel.resumeIfAllowed()
        }
    )?.invoke() ?: {
        // No app sheet to show: close the end screen.
        viewModel.logger.log("endScreen.cachedAppSheetNotReady")
        viewModel.isEndScreenPending.value = false
        viewModel.resumeIfAllowed()
    }()
}
