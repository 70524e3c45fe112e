/*
 * Handles a claim tap by giving long-press haptic feedback first. It then either disposes the view
 * model when no claim is possible, or starts claimRewards as a coroutine on the view model's main
 * dispatcher.
 */
package io.tormera.sdk.open.claimReward

import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import io.tormera.sdk.ButtonScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class HapticClaimClickHandler(
    private val haptics: HapticFeedback,
    private val activity: ClaimRewardActivity
) : (ButtonScope) -> Unit {
    override fun invoke(scope: ButtonScope) {
        this.haptics.performHapticFeedback(HapticFeedbackType.LongPress)

        val viewModel = activity.viewModel

        // The haptic pulse fires before this check, so the user feels the tap even when it only
        // disposes the view model.
        if (!viewModel.canClaim()) {
            viewModel.dispose()
            return
        }

        // A fresh CoroutineScope is made for each tap, so invoke returns at once and the claim
        // runs afterwards.
        CoroutineScope(viewModel.mainDispatcher).launch {
            viewModel.claimRewards(activity, scope)
        }
    }
}
