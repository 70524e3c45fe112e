package io.tormera.sdk

internal class VideoSyncCoroutine(
    private val manager: RewardClaimViewModel,
    private val config: AppState
) {
    suspend fun run() {
        // The network-enabled flag is passed to sync unchanged.
        val rewardStorageBody = config.network.enabled
        manager.sync(rewardStorageBody)
    }
}
