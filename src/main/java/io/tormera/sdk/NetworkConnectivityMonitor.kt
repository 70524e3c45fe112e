package io.tormera.sdk

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.sync.Mutex

/**
 * Monitors device network connectivity using the Android ConnectivityManager.
 *
 * This class observes changes in network state and updates a registered callback.
 * It maps [NetworkCapabilities] to the SDK's internal [NetworkType] enum
 *
 * @param logger The application logger for debugging connection issues.
 */
internal class NetworkConnectivityMonitor(
    private val logger: Logger,
    private val dispatcher: CoroutineDispatcher,
) : CallbackRegistry<NetworkConnectivityMonitor.State>(logger) {
    /**
     * Until this is assigned, getActiveConnectionType returns null through its catch.
     * unregisterCallback reaches it only when a callback exists.
     */
    lateinit var connectivityManager: ConnectivityManager
    var networkRequest: NetworkRequest? = null
    var networkCallback: ConnectivityManager.NetworkCallback? = null
    var callback: ConnectivityManager.NetworkCallback?
        get() = networkCallback
        set(value) { networkCallback = value }

    /** Watches the system's connectivity; the state is the one at construction until start. */
    constructor(context: Context, logger: Logger, dispatcher: CoroutineDispatcher) : this(logger, dispatcher) {
        connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        networkRequest = NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build()
        state = State(detectConnectionType())
    }

    /**
     * Data class representing the current network status.
     *
     * @property connected True if a connection type was detected.
     * @property connectionType The detected [NetworkType] (WIFI, CELLULAR, etc.), or null if disconnected.
     */
    data class State(
        val connectionType: NetworkType?,
    ) {
        /**
         * Depends only on connectionType being non-null, so UNKNOWN still counts as connected.
         */
        val connected: Boolean = connectionType != null
        val isConnected: Boolean get() = connected
        val isEnabled: Boolean get() = connected
        val enabled: Boolean get() = connected
        val type: NetworkType? get() = connectionType
        val status: ConnectionStatus get() = if (connected) ConnectionStatus.ONLINE else ConnectionStatus.OFFLINE
    }

    private val mutex = Mutex()

    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var state: State

    val currentState: State get() = state
    fun currentState(): State = state
    fun getNetworkState(): State = state
    fun detectConnectionType(): NetworkType? = getActiveConnectionType()

    /** Reads the connection again and tells the observers when it changed. */
    internal fun refresh() {
        val newState = State(detectConnectionType())
        if (newState == state) return
        state = newState
        logger.d("network state = $newState")
        observers.values.forEach { it(newState) }
    }

    /**
     * Unregisters the network callback to stop monitoring changes.
     * Should be called when the monitor is no longer needed.
     */
    override fun unregisterCallback() {
        logger.d("unregister callback called")
        val callback = networkCallback ?: return
        connectivityManager.unregisterNetworkCallback(callback)
        networkCallback = null
    }

    /**
     * Queries the system for the current active network and its type.
     *
     * @return The detected [NetworkType] (WIFI, CELLULAR, ETHERNET, etc.),
     * or null if there is no active connection or an error occurs.
     * @see NetworkCapabilities
     */
    fun getActiveConnectionType(): NetworkType? =
        try {
            // getActiveNetwork() returns null if there's no connection
            connectivityManager.activeNetwork
                ?.let(connectivityManager::getNetworkCapabilities)
                ?.let(::getConnectionType)
        } catch (e: Exception) {
            logger.d("Error getActiveConnectionType: $e")
            // Any failure is reported the same way as having no active network.
            null
        }

    /**
     * Converts system [NetworkCapabilities] to the SDK's [NetworkType] enum.
     */
    private fun getConnectionType(capabilities: NetworkCapabilities?): NetworkType? =
        when {
            capabilities == null -> {
                null
            }

            // Order matters: a network with both WIFI and CELLULAR transports maps to WIFI.
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> {
                NetworkType.WIFI
            }

            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> {
                NetworkType.CELLULAR
            }

            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> {
                NetworkType.ETHERNET
            }

            else -> {
                // Any other transport still counts as a connection.
                NetworkType.UNKNOWN
            }
        }
}
