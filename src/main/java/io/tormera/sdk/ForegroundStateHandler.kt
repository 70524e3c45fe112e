/*
 * Handles app-state callbacks. It logs every state, and only for a FOREGROUND app type does it
 * launch an AppStateJob in a new scope on the manager's main dispatcher.
 */
package io.tormera.sdk

import io.tormera.sdk.internal.monitor.AppStateMonitor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ForegroundStateHandler(
    private val manager: StateManager
) : (AppState) -> Unit {
    override fun invoke(state: AppState) {
        manager.logger.debug("breath - $state")
        if (state.app.type == AppStateMonitor.State.Type.FOREGROUND) {
            CoroutineScope(manager.mainDispatcher).launch { AppStateJob(manager, state) }
        }
    }
}
