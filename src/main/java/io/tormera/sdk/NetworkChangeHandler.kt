/*
 * Adapts a network observer to a monitor subscription, passing on each state's status.
 */
package io.tormera.sdk

internal class NetworkChangeHandler(private val observer: NetworkObserver) : (NetworkConnectivityMonitor.State) -> Unit {
    override fun invoke(it: NetworkConnectivityMonitor.State) {
        observer.onNetworkChange(it.status)
    }
}
