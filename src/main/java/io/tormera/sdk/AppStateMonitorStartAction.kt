/*
 * Adds the monitor to its lifecycle only on the first start, because getAndSet makes every later
 * call return early.
 */
package io.tormera.sdk

import io.tormera.sdk.internal.monitor.AppStateMonitor

internal class AppStateMonitorStartAction(
    private val monitor: AppStateMonitor
) {
    fun start() {
        if (monitor.started.getAndSet(true)) return
        monitor.lifecycleOwner.lifecycle.addObserver(monitor)
    }
}
