/*
 * Immutable analytics event record carrying session, cookie and priority alongside its payload.
 */
package io.tormera.sdk

internal data class AnalyticEvent(
    val id: String,
    val name: String,
    val timestamp: String,
    val payload: String,
    val sessionId: String,
    val cookieId: String,
    val priority: EventPriority,
) {
    companion object {
        /**
         * One factory instance shared by all users of this class.
         */
        val factory = AnalyticEventFactory()
    }
}
