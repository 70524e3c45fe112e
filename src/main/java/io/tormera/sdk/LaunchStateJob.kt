/*
 * Marks the session started but not ready, then runs a session refresh on the session's coroutine
 * context.
 */
package io.tormera.sdk

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class LaunchStateJob(val owner: SessionManager) {
    operator fun invoke() {
        owner.isReady = false
        owner.isStarted = true

        CoroutineScope(owner.sessionContext()).launch {
            SessionRefreshJob(owner)()
        }
    }
}
