/*
 * Suspending wrapper that asks the billing controller to reconnect, reporting through onResult.
 */
package io.tormera.sdk

internal class FlowInvokeCoroutine(
    private val dataSource: BillingController,
    private val onResult: (ReconnectionResult) -> Unit
) {

    suspend fun run() {
        dataSource.reconnect(onResult)
    }
}
