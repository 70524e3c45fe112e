package io.tormera.sdk

/**
 * "No thank you" on the purchase offer: the reward was claimed on the way to this offer, so the
 * purchase is declined and the screen goes on with the rest of the rewards.
 */
internal class NoThankYouLambda(private val screen: ClaimRewardScreen) {
    suspend operator fun invoke() {
        screen.pendingAction?.complete()
    }
}
