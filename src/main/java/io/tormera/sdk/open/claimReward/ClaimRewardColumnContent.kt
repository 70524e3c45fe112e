/*
 * Lays out the claim-reward screen inside a transparent box. A column's weighted empty header
 * pushes the panel to the bottom, and a slide-animated ClaimRewardBoxContent sits centered at a
 * width taken from smallestWidthDp. The view model's FullscreenContent is drawn last so that it
 * covers the column. visibleState is owned by the caller and drives the slide, so the panel is
 * shown or hidden by changing that state from outside this class.
 */
package io.tormera.sdk.open.claimReward

import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import io.tormera.sdk.ButtonScope
import io.tormera.sdk.slideAnimatedVisibility
import io.tormera.sdk.ScreenUtils.smallestWidthDp

internal class ClaimRewardColumnContent(
    private val activity: ClaimRewardActivity,
    private val onAction: (ButtonScope) -> Unit,
    private val visibleState: MutableTransitionState<Boolean>,
    private val onClose: (ButtonScope) -> Unit
) {

    @Composable
    operator fun invoke() {
        val box = Modifier
            .background(Color.Transparent)

        return Box(modifier = box) {
            val column = Modifier
                .fillMaxSize()

            Column(
                modifier = column,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // weight(1f) gives this empty box all the height the panel does not use, so the
                // panel ends up at the bottom edge; without it the panel would sit at the top.
                val headerBox = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .background(Color.Transparent)
                Box(modifier = headerBox) {}

                val context = LocalContext.current
                val configuration = LocalConfiguration.current
                val orientation = configuration.orientation
                // Recomputed whenever the screen orientation changes.
                val width = remember(orientation) { smallestWidthDp(context).dp }
                // The panel is centered at the remembered width instead of filling the row, and it
                // slides in or out as visibleState changes.
                slideAnimatedVisibility(
                    modifier = Modifier
                        .width(width)
                        .align(Alignment.CenterHorizontally),
                    visible = visibleState
                ) {
                    // this is the slide's AnimatedVisibilityScope, handed on to the box content.
                    ClaimRewardBoxContent(onAction, activity, onClose).invoke(this)
                }
            }

            // Drawn after the Column inside the same Box, so it lies above the panel; its close
            // events go to NoOpActionHandler and are dropped.
            activity.viewModel.FullscreenContent(
                activity.edgeToEdgeHelper,
                onAction,
                NoOpActionHandler
            )
        }
    }
}
