/*
 * Runs one manager sync, passing whether the state's network is enabled.
 */
package io.tormera.sdk

internal class RewardClaimSyncCoroutine(
    private val manager: RewardClaimViewModel,
    private val state: AppState
) {
    suspend fun run() {
        manager.sync(state.network.enabled)
    }
}
