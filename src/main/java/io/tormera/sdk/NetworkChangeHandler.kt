package io.tormera.sdk

/**
 * Adapts a monitor subscription to the public observer, passing only the status.
 */
internal class NetworkChangeHandler(private val observer: NetworkObserver) : (NetworkConnectivityMonitor.ConnectionState) -> Unit {
    override fun invoke(it: NetworkConnectivityMonitor.ConnectionState) {
        observer.onNetworkChange(it.status)
    }
}
