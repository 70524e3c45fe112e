package io.tormera.sdk

/**
 * The close button of the claim screen: the user closed it (reported as such on destroy), then the
 * view model ends the screen.
 */
internal class CloseClickAction(private val viewModel: RewardClaimViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.closedByUser = true
        viewModel.dispose()
    }
}
