package io.tormera.sdk

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Subscribed to the breath monitor while the claim screen is open: each state passes its network
 * flag to the view model (RewardClaimSyncCoroutine → sync), on the view model's main dispatcher.
 */
internal class NetworkStateHandler(private val viewModel: RewardClaimViewModel) : (AppState) -> Unit {
    override fun invoke(state: AppState) {
        CoroutineScope(viewModel.mainDispatcher).launch { RewardClaimSyncCoroutine(viewModel, state).run() }
    }
}
