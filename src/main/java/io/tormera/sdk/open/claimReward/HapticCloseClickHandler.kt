/*
 * Handles a close tap by giving long-press haptic feedback and, only when canClaim is true,
 * launching claimReward on the view model's main dispatcher.
 */
package io.tormera.sdk.open.claimReward

import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import io.tormera.sdk.ButtonScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class HapticCloseClickHandler(
    private val haptics: HapticFeedback,
    private val activity: ClaimRewardActivity
) : (ButtonScope) -> Unit {
    override fun invoke(scope: ButtonScope) {
        this.haptics.performHapticFeedback(HapticFeedbackType.LongPress)

        val viewModel = activity.viewModel

        // Unlike the claim handler, a false canClaim leads to no dispose and no claim here, only
        // the haptic pulse.
        if (viewModel.canClaim()) {
            CoroutineScope(viewModel.mainDispatcher).launch {
                viewModel.claimReward(activity, scope)
            }
        }
    }
}
