package io.tormera.sdk.internal.storage.database

import io.tormera.sdk.EventPriority

/** One analytics event waiting to be sent: a row of table StorableAnalyticEvent. */
data class StorableAnalyticEvent(
    @JvmField val id: String,
    @JvmField val name: String,
    @JvmField val timestamp: Long,
    @JvmField val sessionId: String?,
    @JvmField val cookieId: String?,
    @JvmField val payload: String?,
    @JvmField val priority: EventPriority,
)
