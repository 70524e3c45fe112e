/*
 * Provides two playback composables. One is a SurfaceView hosted through AndroidView, whose holder
 * callback hands the surface to onUpdateDisplay. The other is a progress bar whose full-size
 * filled box slides left in proportion to the unfilled fraction. The slide distance is based on
 * the first value of the screen size, not on the bar's measured width.
 */
package io.tormera.sdk

import android.view.SurfaceHolder
import android.view.SurfaceView
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView

@Composable
internal fun VideoSurface(
    modifier: Modifier,
    onUpdateDisplay: (SurfaceView, SurfaceHolder?) -> Unit
) {
    val context = LocalContext.current

    AndroidView(
        factory = {
            SurfaceView(context).apply {
                // The factory runs once per created view, so the callback is added only once to
                // each SurfaceView.
                val callback = SurfaceCallback(onUpdateDisplay, this)
                holder.addCallback(callback)
            }
        },
        modifier = modifier
    )
}

@Composable
internal fun PlaybackProgressBar(
    modifier: Modifier = Modifier,
    progressPercentageState: State<Float>
) {
    val context = LocalContext.current
    // The pixel width used for sliding is read once and kept across recompositions.
    val progressBarSize = remember {
        ScreenMetrics.getScreenSize(context).first
    }
    // connectivity holds whether the device is a tablet, and tablets get an 8 dp bar while other
    // devices get 4 dp.
    val connectivity = remember { ScreenUtils.isTablet(context) }

    val progressBoxModifier = modifier
        .height(if (connectivity) 8.dp else 4.dp)
        .fillMaxWidth()
        .testTag("playbackProgressBar_AdActivity")

    Box(modifier = progressBoxModifier) {
        val filledHeightModifier = Modifier
            .offset {
                // Reading the state inside the offset lambda moves the fill during placement
                // without recomposing the composable.
                val progressValue = progressPercentageState.value
                // For example, a size of 1000 px at 0.25 progress shifts the fill left by 750 px,
                // while 1.0 leaves it unshifted.
                val progressOffsetPixels = (-progressBarSize * (1f - progressValue)).toInt()
                IntOffset(progressOffsetPixels, 0)
            }
            .fillMaxSize()
            .background(MaterialTheme.colors.primary)
        Box(modifier = filledHeightModifier)
    }
}
