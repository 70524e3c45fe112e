/*
 * Coroutine body that calls finishClaim(true) on the given screen, ignoring its scope.
 */
package io.tormera.sdk

import kotlinx.coroutines.CoroutineScope

internal class ShowPanelCoroutine(
    private val viewModel: ClaimRewardsScreen
) : suspend CoroutineScope.() -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.finishClaim(true)
    }
}
