/*
 * Holds one NetworkType request and gives it to the RequestHandler each time run is called.
 */
package io.tormera.sdk

internal class StateUpdateCoroutine(
    private val manager: RequestHandler,
    private val request: NetworkType
) {
    suspend fun run() {
        manager.handleRequest(request)
    }
}
