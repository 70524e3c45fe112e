package io.tormera.sdk

/**
 * The host's network observer (registerNetworkObserver): the status now, then on every change
 * until cleanup.
 */
interface NetworkObserver {
    fun onNetworkChange(status: ConnectionStatus)
}
