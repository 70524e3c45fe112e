/*
 * Wraps one suspending synchronization of the given owner and network type.
 */
package io.tormera.sdk

internal class StartCoroutineTask(private val owner: SyncManager, private val request: NetworkType) {
    suspend fun run() {
        SyncManager.synchronize(owner, request)
    }
}
