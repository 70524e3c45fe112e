package io.tormera.sdk

internal class ClaimRewardsCallback(
    private val onResult: (AdContent) -> Unit,
    private val owner: ClaimRewardsScreen
) : (OfferStatus) -> Unit {
    override fun invoke(status: OfferStatus) {
        // The caller is told about the shown ad only while the offer is still loading.
        if (status is OfferStatus.Loading) {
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
