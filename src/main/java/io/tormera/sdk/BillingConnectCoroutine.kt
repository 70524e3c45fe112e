/*
 * Shows the claim view's ad, stores keys of InAppPurchaseProduct results in claimedIds, then
 * copies the view's non-null state into claimState.
 */
package io.tormera.sdk

import android.app.Activity

internal suspend fun BillingConnectCoroutine(
    vm: RewardClaimViewModel,
    activity: Activity,
    buttonScope: ButtonScope
) {
    vm.claimView?.showAd(activity, buttonScope, false) {
        // Results of any other type are ignored.
        when (it) {
            is InAppPurchaseProduct -> {
                vm.claimedIds.add(it.key)
            }

            else -> {

            }
        }
    }
    vm.claimView?.state?.let {
        vm.claimState.value = it
    }
}
