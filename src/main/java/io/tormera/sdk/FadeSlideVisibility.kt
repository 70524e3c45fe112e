/*
 * Wraps Compose AnimatedVisibility in two presets whose enter and exit animations share one tween
 * duration. The fade variant is driven by a plain boolean. The slide variant moves content
 * vertically by its own height and takes a MutableTransitionState, so the caller sets the target
 * and can read the current state while the animation runs.
 */
package io.tormera.sdk

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * Fades in and out with the same duration, 200 ms by default, half the slide default.
 */
@Composable
internal fun fadeAnimatedVisibility(
    modifier: Modifier = Modifier,
    visible: Boolean,
    durationMillis: Int = 200,
    content: @Composable AnimatedVisibilityScope.() -> Unit
) {
    val enterTransition = fadeIn(
        animationSpec = tween(
            durationMillis = durationMillis
        )
    )

    val exitTransition = fadeOut(
        animationSpec = tween(
            durationMillis = durationMillis
        )
    )

    AnimatedVisibility(
        visible = visible,
        modifier = modifier,
        enter = enterTransition,
        exit = exitTransition,
        content = { content() }
    )
}

@Composable
internal fun slideAnimatedVisibility(
    modifier: Modifier = Modifier,
    visible: MutableTransitionState<Boolean>,
    durationMillis: Int = 400,
    content: @Composable AnimatedVisibilityScope.() -> Unit
) {
    // An offset of { it } is the content's full height. For example, 120 px tall content starts
    // 120 px below its place and exits the same distance downward.
    val enterTransition = slideInVertically(
        animationSpec = tween(
            durationMillis = durationMillis
        ),
        initialOffsetY = { it }
    )
    val exitTransition = slideOutVertically(
        animationSpec = tween(
            durationMillis = durationMillis
        ),
        targetOffsetY = { it }
    )

    // The visibleState overload runs the transition toward the state's targetState, and
    // currentState updates as the animation proceeds.
    AnimatedVisibility(
        visibleState = visible,
        modifier = modifier,
        enter = enterTransition,
        exit = exitTransition,
        content = { content() }
    )
}
