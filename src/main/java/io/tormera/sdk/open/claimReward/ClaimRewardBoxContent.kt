/*
 * Draws the claim-reward panel as a translucent box with rounded top corners that responds to drag
 * gestures. Inside it, ClaimRewardPanel, ClaimRewardActions and, when enabled, ClaimRewardOverlay
 * are stacked, and each is fed the activity's view model. ClaimRewardColumnContent builds a new
 * instance on each composition inside its slide animation and passes in its
 * AnimatedVisibilityScope.
 */
package io.tormera.sdk.open.claimReward

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import io.tormera.sdk.ButtonScope
import io.tormera.sdk.ShowEndCard as ClaimRewardActions
import io.tormera.sdk.showClaimRewardCloseOverlay as ClaimRewardOverlay
import io.tormera.sdk.showConfettiOverlay as ClaimRewardPanel
import io.tormera.sdk.ScreenUtils.withDragGesture

internal class ClaimRewardBoxContent(
    private val onAction: (ButtonScope) -> Unit,
    private val activity: ClaimRewardActivity,
    private val onClose: (ButtonScope) -> Unit
) {

    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope) {
        // Remembered with no keys, so the value read on first composition is reused afterwards,
        // and the drag handler below is rebuilt only when onAction changes.
        val isInFlight = remember { activity.viewModel.isInFlight }
        // Only the top corners are rounded, because ClaimRewardColumnContent pushes this box
        // against the bottom edge.
        val shape = RoundedCornerShape(20.dp, 20.dp, 0.dp, 0.dp)
        // clip comes before background so the 75% alpha fill is cut to the rounded shape;
        // withDragGesture gets an ActionHandler built from isInFlight and onAction.
        val box = Modifier
            .testTag("claimFullscreenArea_ClaimRewardScreen")
            .clip(shape)
            .background(MaterialTheme.colors.background.copy(alpha = 0.75f))
            .withDragGesture(
                remember(
                    isInFlight,
                    onAction
                ) { ActionHandler(isInFlight, onAction) }
            )
        Box(
            modifier = box,
            contentAlignment = Alignment.TopStart
        ) {
            // Later Box children draw over earlier ones, so the actions sit above the panel and
            // the overlay sits above both.
            ClaimRewardPanel(activity.viewModel)
            ClaimRewardActions(activity.viewModel, onClose, onAction)
            // Read once when first composed; later changes do not toggle the overlay.
            val overlayEnabled = remember { activity.viewModel.isOverlayEnabled }
            if (overlayEnabled) {
                // focusEvents is collected with an initial value of true, so the overlay treats
                // focus as held until the first event arrives.
                ClaimRewardOverlay(
                    activity.viewModel,
                    activity.edgeToEdgeHelper,
                    activity.focusEvents.collectAsState(initial = true)
                )
            }
        }
    }
}
