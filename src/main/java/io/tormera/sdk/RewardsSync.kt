/*
 * Suspends while the rewards manager syncs ads, and adds no handling of its own.
 */
package io.tormera.sdk

internal class RewardsSync(
    private val rewardsManager: RewardsManager,
) {
    suspend fun run() {
        rewardsManager.syncAds()
    }
}
