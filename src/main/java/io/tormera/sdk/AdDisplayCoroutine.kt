/*
 * Suspend action that shows an ad through the owner's claim view and records the keys of in-app
 * purchase products.
 */
package io.tormera.sdk

import android.app.Activity

internal class AdDisplayCoroutine(
    private val owner: RewardClaimViewModel,
    private val activity: Activity,
    private val request: GestureType,
) : suspend () -> Unit {
    override suspend fun invoke() {

        // Nothing is shown when claimView is null.
        owner.claimView?.showAd(activity, request, true) { product ->

            if (product is InAppPurchaseProduct) {
                owner.claimedIds.add(product.key)
            }
        }
    }
}
