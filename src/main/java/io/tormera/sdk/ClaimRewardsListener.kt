/*
 * Callbacks for the reward screen: shown, purchases made, rewards claimed, closed, or failed with
 * a typed error.
 */
package io.tormera.sdk

interface ClaimRewardsListener {
    fun onRewardScreenShown()

    fun onUserPurchasedProducts(productIds: List<String>)

    fun onUserClaimedRewards(rewards: List<TormeraReward>)

    fun onRewardScreenClosed()

    fun onRewardScreenFailed(error: ClaimRewardError)
}
