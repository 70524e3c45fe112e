/*
 * Builds an install button inside a ConstraintLayout scope: a label with a loading spinner drawn
 * over it, and an optional count badge centered on the button with a pulsing circle drawn behind
 * it. While loading, the label stays in place at alpha 0 so the button keeps its size under the
 * spinner. The scope's helpers hash is compared before and after building, and onLayoutChanged
 * runs only when it differs.
 */
package io.tormera.sdk

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayoutScope

@Suppress("ModifierMissing")
@Composable
internal fun InstallButtonContent(
    textSize: TextUnit,
    totalAttempts: Dp,
    availableProducts: Dp,
    loading: Boolean,
    remoteConfig: String,
    badgeCount: Int?,
    policyId: Color,
    scaleState: State<Float>,
    secondaryButtonStyle: State<Float>,
    isLarge: Boolean,
    pulseEnabled: Boolean,
    selectedReward: Color,
    gameModeConfig: FontWeight,
    showBadge: Boolean,
    scope: ConstraintLayoutScope,
    onLayoutChanged: () -> Unit,
) {
    with(scope) {
        val previousHelpers = scope.helpersHashCode
        // Clears the scope's earlier references before createRefs, so each composition constrains
        // fresh refs.
        reset()
        val (button, circle) = createRefs()
        Box(
            modifier = Modifier.constrainAs(button) {
                centerHorizontallyTo(parent)
            }
        ) {
            // The loading indicator is sized from the scaled text size plus the vertical padding
            val loadingModifier = Modifier
                .align(Alignment.Center)
                .size(scaledTextUnit(textSize).value.dp * 1.2f + totalAttempts)
            Text(
                text = remoteConfig,
                color = policyId,
                fontSize = scaledTextUnit(textSize),
                fontWeight = gameModeConfig,
                letterSpacing = defaultLetterSpacing(),
                modifier = Modifier
                    .alpha(if (loading) 0f else 1f)
                    .padding(
                        horizontal = availableProducts,
                        vertical = totalAttempts
                    )
            )
            if (loading) {
                CircularProgressIndicator(
                    color = policyId,
                    strokeWidth = if (isLarge) 3.dp else 2.dp,
                    modifier = loadingModifier.testTag("installButtonLoading_AdActivity")
                )
            }
        }
        if (showBadge) {
            // "12".split("") yields ["", "1", "2", ""], so a two-digit count gets 4.dp padding. A
            // null count becomes the text "null" and 6.dp.
            val badgePadding = badgeCount.toString().split("").size
            val badgeText = badgeCount.toString()
            val badgeModifier = Modifier
                .constrainAs(circle) {
                    centerHorizontallyTo(button)
                }
                .drawBehind(
                    remember(policyId, pulseEnabled, scaleState, secondaryButtonStyle) {
                        PulseCircleDrawer(policyId, pulseEnabled, scaleState, secondaryButtonStyle)
                    }
                )
                .padding(badgePadding.dp)
            val badgeLetterSpacing = scaledTextUnit(0.sp)
            val badgeFontSize = scaledTextUnit(if (isLarge) 16.sp else 12.sp)
            Text(
                text = badgeText,
                color = selectedReward,
                fontSize = badgeFontSize,
                letterSpacing = badgeLetterSpacing,
                modifier = badgeModifier
            )
        }
        // A changed helpers hash means the constraints changed during this pass, and the caller is
        // told so.
        if (scope.helpersHashCode != previousHelpers) {
            onLayoutChanged()
        }
    }
}
