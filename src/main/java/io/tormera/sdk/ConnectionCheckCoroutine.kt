package io.tormera.sdk

import kotlinx.coroutines.CoroutineScope

internal class ConnectionCheckCoroutine(
    private val owner: RewardClaimViewModel) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(
        scope: CoroutineScope){
        // The connection check's result is passed straight to claimRewards.
        val isConnected = owner.canClaim()
        owner.claimRewards(isConnected)
    }
}
