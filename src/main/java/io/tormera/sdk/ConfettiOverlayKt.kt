/*
 * Shows a confetti animation over the whole enclosing Box, but only while the view model's claim
 * state is not an OfferContent.OfferStatus. On tablets it is shifted 200 dp down, on other devices
 * 80 dp.
 */
package io.tormera.sdk

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.offset
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

@Composable
internal fun BoxScope.showConfettiOverlay(viewModel: RewardClaimViewModel) {
    val context = LocalContext.current
    val screenOrientation = LocalConfiguration.current.orientation
    val claimStatus = viewModel.claimState.value
    // Keyed on claimStatus, so the flag is worked out again only when the status object changes.
    val showConfetti = remember(claimStatus) {
        mutableStateOf(claimStatus !is OfferContent.OfferStatus)
    }
    if (!showConfetti.value) return
    // Keyed on orientation, so the tablet check runs again after a rotation.
    val yOffset = remember(screenOrientation) { if (ScreenUtils.isTablet(context)) 200 else 80 }
    ShowAnimation(
        modifier = Modifier.matchParentSize().offset(x = 0.dp, y = yOffset.dp),
        rawResId = R.raw.confetti,
        shouldShow = viewModel.claimState
    )
}
