/*
 * Merges network, app-state and battery monitors into one AppState for observers registered with
 * this registry. start registers the network callback once and starts the app-state and battery
 * monitors, while stop stops all three. Each network or app-state event rebuilds the current state
 * from that event plus the other monitor's latest value. It then logs an analytics event with the
 * milliseconds since the previous change of the same kind, and calls every observer. state,
 * appState and lastState all return that same current state.
 */
package io.tormera.sdk

import android.os.SystemClock
import io.tormera.sdk.internal.monitor.AppStateMonitor

internal data class BreathMonitor(
    val initializeTime: Long,
    val batteryMonitor: BatteryMonitor,
    val networkMonitor: NetworkConnectivityMonitor,
    val appStateMonitor: AppStateMonitor,
    private val analytics: Analytics,
    private val logger: Logger,
) : CallbackRegistry<AppState>(logger) {

    override fun start() {
        // Register the network callback only once
        if (networkMonitor.networkCallback == null) {
            // Seeds the state with the present connection type before any callback arrives.
            networkMonitor.state = NetworkConnectivityMonitor.State(networkMonitor.detectConnectionType())
            networkMonitor.networkCallback = NetworkStateCallback(networkMonitor)
            networkMonitor.connectivityManager.requestNetwork(
                networkMonitor.networkRequest,
                networkMonitor.networkCallback!!
            )
        }
        appStateMonitor.start()
        batteryMonitor.start()
    }

    override fun stop() {
        networkMonitor.stop()
        appStateMonitor.stop()
        batteryMonitor.stop()
    }

    /**
     * Each gap is first measured from initializeTime: if that is 1000 and the first network event
     * comes at 4500 elapsed ms, 3500 is logged.
     */
    private var lastNetworkChangeTime: Long = initializeTime
    private var lastAppStateChangeTime: Long = initializeTime
    private var currentState =
        AppState(EventSource.APP, networkMonitor.currentState, appStateMonitor.state)
    val state: AppState get() = currentState
    val appState: AppState get() = currentState
    val lastState: AppState get() = currentState

    /**
     * Subscribes during construction, not in start; property initializers run in declaration
     * order, so the timestamps and currentState above already exist.
     */
    var networkSubscription = networkMonitor.register { networkEvent ->
        currentState = AppState(EventSource.NETWORK, networkEvent, appStateMonitor.state)

        val now = SystemClock.elapsedRealtime()
        val timeSinceLastChange = now - lastNetworkChangeTime
        lastNetworkChangeTime = now

        val networkType = networkEvent.connectionType?.value ?: "no_connection"

        analytics.logEvent(
            AnalyticsEvent(
                "network_state_changed", mapOf(
                    "state" to networkType,
                    "time_since_last_change" to timeSinceLastChange.toString()
                )
            )
        )

        observers.values.forEach { it(currentState) }
    }

    var appStateSubscription = appStateMonitor.register { appState ->
        currentState = AppState(EventSource.APP, networkMonitor.currentState, appState)
        val now = SystemClock.elapsedRealtime()
        val timeSinceLastChange = now - lastAppStateChangeTime
        lastAppStateChangeTime = now

        analytics.logEvent(
            AnalyticsEvent(
                "app_state_changed", mapOf(
                    "state" to appState.type.label,
                    "type" to appState.reason.label,
                    "time_since_last_change" to timeSinceLastChange.toString()
                )
            )
        )

        observers.values.forEach { it(currentState) }
    }
}
