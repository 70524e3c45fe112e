/*
 * Function object that reacts to app state changes. When the app is foreground and the network is
 * connected, it runs FlowInvokeCoroutine on the controller's IO dispatcher and passes the result
 * to onForeground.
 */
package io.tormera.sdk

import io.tormera.sdk.internal.monitor.AppStateMonitor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ForegroundLaunchListener(
    private val monitor: BillingController,
    private val onForeground: (output: ReconnectionResult) -> Unit,
) : (AppState) -> Unit {

    override fun invoke(state: AppState) {
        if (state.app.type == AppStateMonitor.State.Type.FOREGROUND && state.network.connected) {
            // Each qualifying state creates a new scope, so the launched work is not bound to any
            // caller's lifecycle.
            CoroutineScope(monitor.ioDispatcher).launch(
                block = { FlowInvokeCoroutine(monitor, onForeground).run() }
            )
        }
    }
}
