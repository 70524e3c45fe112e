/*
 * Draws the overlay shown over ad playback. While paused, a progress bar sits at the bottom; while
 * the state is PLAYBACK, a full-height column shows a skip button at the top and mute and info
 * buttons at the bottom. renderPlaybackOverlay reads states from the view model and turns user
 * actions into view model calls. renderPlaybackControls receives only states and callbacks. Each
 * control group keeps its own extra padding, which onPaddingChanged updates through the fullscreen
 * UI manager.
 */
package io.tormera.sdk

import android.app.Activity
import android.graphics.Rect
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import io.tormera.sdk.ScreenUtils.onPaddingChanged
import io.tormera.sdk.ScreenUtils.withPadding

@Composable
internal fun BoxScope.renderPlaybackOverlay(
    activity: Activity,
    viewModel: PlaybackViewModel,
    fullscreenUIManager: FullscreenUIManager
) {
    // Only the State object is remembered, and reading it through the delegate still recomposes
    // this function when the pause flag changes.
    val isPaused by remember { viewModel.isPaused }
    if (isPaused) {
        PlaybackProgressBar(
            modifier = Modifier.align(Alignment.BottomCenter),
            progressPercentageState = derivedStateOf(viewModel::progressRatio)
        )
    }

    val playbackState by remember { viewModel.playbackState }
    if (playbackState == PlaybackState.PLAYBACK) {
        renderPlaybackControls(
            fullscreenUIManager = fullscreenUIManager,
            isVideoMuted = viewModel.isMuted,
            isSkipButtonEnabled = viewModel.isSkipAllowed,
            onSkipClick = {
                viewModel.onCloseClick(activity)
            },
            onPolicyClick = {
                viewModel.logger.adapterPolicyAlertInfo()
                viewModel.pausePlayback()
                viewModel.isErrorShown.value = true
            },
            onMuteToggle = { viewModel.toggleMute() }
        )
    }
}

@Composable
fun renderPlaybackControls(
    fullscreenUIManager: FullscreenUIManager,
    isVideoMuted: State<Boolean?>,
    isSkipButtonEnabled: State<Boolean>,
    onSkipClick: () -> Unit,
    onPolicyClick: () -> Unit,
    onMuteToggle: () -> Unit
) {
    val context = LocalContext.current
    val isTablet = remember { ScreenUtils.isTablet(context) }
    val orientation = LocalConfiguration.current.orientation
    val emptyPadding = Rect(0, 0, 0, 0)

    // Both paddings are keyed on orientation, so a rotation resets them to empty until
    // onPaddingChanged reports new values through its callback.
    val topLeftPadding = remember(orientation) { mutableStateOf(emptyPadding) }
    val rightControlsPadding = remember(orientation) { mutableStateOf(emptyPadding) }

    val basePadding = remember {
        val h = if (isTablet) 30 else 20
        val v = if (isTablet) 40 else 20
        // On a phone this gives 20 left and right, 30 top and 20 bottom; on a tablet it gives 30
        // left and right, 50 top and 40 bottom. The top always gets 10 more than the bottom.
        Rect(h, v + 10, h, v)
    }

    Column(
        modifier = Modifier
            .fillMaxHeight()
            .withPadding(basePadding),
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier
                .withPadding(topLeftPadding.value)
                .onPaddingChanged(topLeftPadding.value, fullscreenUIManager) { topLeftPadding.value = it },
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // The skip button is left out of composition entirely until skipping is allowed.
            if (isSkipButtonEnabled.value) {
                ButtonUi.timedIconButton(
                    modifier = Modifier.testTag("playbackSkipButton_AdActivity"),
                    showTime = R.drawable.skip,
                    timeMls = 0,
                    isForeground = true,
                    onClick = onSkipClick
                )
            }
        }

        Column(
            modifier = Modifier
                .withPadding(rightControlsPadding.value)
                .onPaddingChanged(rightControlsPadding.value, fullscreenUIManager) { rightControlsPadding.value = it },
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // A null mute state hides the mute button. Otherwise the icon and the test tag follow
            // the current value; for example, muted gives sound_off and
            // playbackUnmuteButton_AdActivity.
            isVideoMuted.value?.let { isMuted ->
                ButtonUi.countBadgeButton(
                    modifier = Modifier
                        .alpha(0.4f)
                        .testTag("playback${if (isMuted) "Unmute" else "Mute"}Button_AdActivity"),
                    onClick = { onMuteToggle() },
                    iconResId = if (isMuted) R.drawable.sound_off else R.drawable.sound
                )
            }
            // The info button is always shown during playback, at the same 0.4 alpha as the mute
            // button.
            ButtonUi.countBadgeButton(
                modifier = Modifier
                    .alpha(0.4f)
                    .testTag("playbackInfoButton_AdActivity"),
                onClick = onPolicyClick,
                iconResId = R.drawable.info
            )
        }
    }
}
