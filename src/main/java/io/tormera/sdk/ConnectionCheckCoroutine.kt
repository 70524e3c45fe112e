package io.tormera.sdk

import kotlinx.coroutines.CoroutineScope

internal class ConnectionCheckCoroutine(
    private val owner: RewardClaimViewModel) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(
        scope: CoroutineScope){
        // The result of dismiss is passed straight to claimRewards, so dismiss always runs first.
        val isConnected = owner.dismiss()
        owner.claimRewards(isConnected)
    }
}
