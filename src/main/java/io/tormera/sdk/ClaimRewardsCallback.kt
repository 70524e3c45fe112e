package io.tormera.sdk

internal class ClaimRewardsCallback(
    private val onResult: (ProductDisplay) -> Unit,
    private val owner: ClaimRewardsScreen
) : (AdLoadState) -> Unit {
    override fun invoke(status: AdLoadState) {
        // The caller is told about the shown ad only while the offer is still loading.
        if (status is AdLoadState.Loading) {
            onResult(owner.adId)
        }
        // An open app sheet is closed first and then claimed. Otherwise the reward is claimed
        // directly, so every call claims once.
        if (owner.isClaiming.value) {
            owner.finishClaim(true)
        } else {
            owner.claimRewards()
        }
    }
}
