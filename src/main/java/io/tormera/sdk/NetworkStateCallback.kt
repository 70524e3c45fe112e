package io.tormera.sdk

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities

/** Passes the system's network changes on to the monitor, which reads the connection again. */
internal class NetworkStateCallback(private val monitor: NetworkConnectivityMonitor) : ConnectivityManager.NetworkCallback() {
    override fun onAvailable(network: Network) = monitor.refresh()
    override fun onLost(network: Network) = monitor.refresh()
    override fun onCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) = monitor.refresh()
}
