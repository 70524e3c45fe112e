/*
 * Draws a circular progress ring inside an AnimatedVisibility scope. invoke reads the current
 * value of the Animatable it was given and draws an arc from the top whose sweep grows with that
 * value. Sizes arrive in Dp and are converted to pixels with the current density, and
 * AnimatedBadgeButton creates this class with its progress Animatable.
 */
package io.tormera.sdk

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.times

/**
 * The caller owns and drives the Animatable; this class only reads its value.
 */
class FadeCanvasContent(private val progressAnimation: Animatable<Float,AnimationVector1D>, private val padding: Dp, private val size: Dp, private val strokeWidth: Dp){

    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope) {
        val onSurface = MaterialTheme.colors.onSurface
        val density = LocalDensity.current
        // The arc diameter excludes padding on both sides, e.g. size 38 dp with padding 3 dp gives
        // 32 dp, converted to pixels.
        val realSize by remember {
            derivedStateOf { with(density) { (size - 2 * padding).toPx() } }
        }
        val strokeW by remember {
            derivedStateOf { with(density) { strokeWidth.toPx() } }
        }
        // Reading progressAnimation.value here ties this composable to the Animatable, so each
        // animation frame recomposes and redraws the arc.
        val animation = rememberUpdatedState(progressAnimation.value)
        // sweepAngle is 360 times the progress, so 0.25 draws a quarter ring from 12 to 3 o'clock,
        // and the round cap rounds both ends.
        Canvas(modifier = Modifier.padding(padding).fillMaxSize()) {
            // Progress arc starting at the top and sweeping clockwise
            drawArc(color = onSurface, startAngle = -90f, sweepAngle = 360f * animation.value, useCenter = false,
                style = Stroke(width = strokeW, cap = StrokeCap.Round), size = Size(realSize, realSize))
        }
    }
}
