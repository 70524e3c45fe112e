/*
 * Reports a claim failure to the listener with a new ClaimRewardError that carries only the stored
 * error's type.
 */
package io.tormera.sdk

import kotlinx.coroutines.CoroutineScope

internal class RewardErrorNotifier(
    private val listener: ClaimRewardsListener,
    private val error: ClaimRewardError
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        listener.onRewardScreenFailed(ClaimRewardError(error.type))
    }
}
