package io.tormera.sdk

/**
 * What a claim screen (RewardsViewModel) asks of the view model that hosts it: RewardClaimViewModel
 * implements it.
 */
internal interface PendingAction {
    /** Disables (busy) or enables the screen's buttons while an action runs. */
    fun setButtonEnabled(enabled: Boolean)

    /** Marks [reward] (and, with combining on, the pending ones of its kind) claimed. */
    suspend fun claimReward(reward: MonetizationReward)

    /** Shows the next batch of unclaimed rewards, or ends the screen when none is left. */
    suspend fun processRewards()

    /** The app sheet opened over the screen ([visible]) or closed. */
    fun onAppSheetVisibilityChanged(visible: Boolean)

    /** The claim of the current batch finished: go on with the rest. */
    suspend fun complete()

    /** Claims [reward] (the claim stage of a purchase offer) without leaving the screen; null (after a purchase): [complete]. */
    suspend fun execute(reward: MonetizationReward? = null)
}
