/*
 * Opens the claim-reward screen through the controller, handing over IdleResetAction to restore
 * IDLE; needs a non-null controller.
 */
package io.tormera.sdk

import android.app.Activity

internal class RewardScreenCoroutine(private val activity: Activity, private val listener: ClaimRewardsListener) {
    suspend operator fun invoke() {
        val sdkController = TormeraAds.controller!!

        sdkController.controller.adShowManager.showClaimRewardScreen(activity, listener, IdleResetAction.instance)
    }
}
