/*
 * Runs on Main after initialization: calls the listener, then gives each queued observer the
 * current network status.
 */
package io.tormera.sdk

internal class PostInitNotifier(
    private val listener: InitializationListener,
    private val networkMonitor: NetworkConnectivityMonitor
) {
    suspend operator fun invoke() {
        listener.onInitialized()

        for (observer in TormeraAds.networkObservers) {
            observer.onNetworkChange(networkMonitor.currentState().status)
        }
    }
}
