/*
 * Shows a cropped Lottie animation from a raw resource and replays it at 1.5x speed whenever
 * shouldShow's value changes. Each replay is followed 300 ms later by a long-press haptic.
 */
package io.tormera.sdk

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.rememberLottieAnimatable
import com.airbnb.lottie.compose.rememberLottieComposition
import com.airbnb.lottie.compose.resetToBeginning
import kotlinx.coroutines.delay

@Composable
fun ShowAnimation(modifier: Modifier, rawResId: Int, shouldShow: State<Any>) {
    val ctx = LocalContext.current
    val haptic = LocalHapticFeedback.current
    val animatable = rememberLottieAnimatable()
    val spec = LottieCompositionSpec.RawRes(rawResId)

    val composition = rememberLottieComposition(
        spec = spec
    )

    // Keyed on the value, so this runs on first composition and again on each change; a change
    // cancels the previous run, including its pending haptic.
    LaunchedEffect(shouldShow.value) {
        animatable.resetToBeginning()
        animatable.animate(composition.value, speed = 1.5f)
        delay(300)
        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
    }

    // Keyed on Unit, so CacheClearer(ctx) is built once, and its result is what runs when this
    // composable leaves composition.
    DisposableEffect(Unit) {
        CacheClearer(ctx)
    }
    // Runs again, playing at default speed, once the composition finishes loading and
    // composition.value changes.
    LaunchedEffect(composition.value) {
        animatable.animate(composition.value)
    }
    LottieAnimation(
        composition = composition.value,
        progress = { animatable.progress },
        modifier = modifier,
        contentScale = ContentScale.Crop,
    )
}
