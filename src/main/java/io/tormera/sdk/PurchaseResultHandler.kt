/*
 * Reacts to a purchase flow's load state by logging it. Only on Loading does it launch
 * NotifyStateLambda with onComplete in the flow controller's scope; Error and every other state is
 * only logged.
 */
package io.tormera.sdk

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class PurchaseResultHandler(
    private val flowController: ClaimRewardScreen,
    private val onComplete: (ProductDisplay) -> Unit
) : (AdLoadState) -> Unit {

    override fun invoke(result: AdLoadState) {
        flowController.logger.d(message = { "startPurchaseFlowAndGoToNextRewardScreen - result = $result" })
        if (result is AdLoadState.Loading) {
            CoroutineScope(flowController.scope).launch {
                NotifyStateLambda(onComplete, flowController)()
            }
        }
    }
}
