/*
 * Wraps ClaimRewardColumnContent in a transparent Surface that fills the screen, passing the
 * activity, both callbacks and the visibility state through unchanged.
 */
package io.tormera.sdk.open.claimReward

import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import io.tormera.sdk.ButtonScope

internal class ClaimRewardSurfaceContent(
    private val activity: ClaimRewardActivity,
    private val onAction: (ButtonScope) -> Unit,
    private val visibleState: MutableTransitionState<Boolean>,
    private val onClose: (ButtonScope) -> Unit
) {

    @Composable
    operator fun invoke() {
        val surface = Modifier.fillMaxSize()
        // With a transparent color the Surface paints nothing over what lies behind the claim
        // screen, so only its children draw.
        Surface(
            modifier = surface,
            color = Color.Transparent
        ) {
            ClaimRewardColumnContent(activity, onAction, visibleState, onClose).invoke()
        }
    }
}
