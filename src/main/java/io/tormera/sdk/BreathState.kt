package io.tormera.sdk

import io.tormera.sdk.internal.monitor.AppStateMonitor

/**
 * Snapshot of network and app state, tagged with which source changed.
 */
internal data class BreathState(
    val trigger: EventSource,
    val network: NetworkConnectivityMonitor.State,
    val app: AppStateMonitor.State
) {
    val audio: NetworkConnectivityMonitor.State get() = network
    val settings: NetworkConnectivityMonitor.State get() = network
    /** The app is in the foreground (the banner roller runs only then). */
    val isResumed: Boolean get() = app.type == AppStateMonitor.State.Type.FOREGROUND
}
