package io.tormera.sdk

internal class ClaimRewardsCallback(
    private val onResult: (ProductDisplay) -> Unit,
    private val owner: ClaimRewardsScreen
) : (AdLoadState) -> Unit {
    override fun invoke(status: AdLoadState) {
        // Only Loading (the store was opened) tells the caller and claims; a failure claims nothing.
        if (status !is AdLoadState.Loading) return
        onResult(owner.adId)
        // An open app sheet is closed first and then claimed. Otherwise the reward is claimed
        // directly.
        if (owner.isClaiming.value) {
            owner.finishClaim(true)
        } else {
            owner.claimRewards()
        }
    }
}
