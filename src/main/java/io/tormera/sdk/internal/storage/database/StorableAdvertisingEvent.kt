package io.tormera.sdk.internal.storage.database

/** One tracker call waiting to be sent: a row of table StorableAdvertisingEvent (trackerUrl is column tracker). */
data class StorableAdvertisingEvent(
    @JvmField val id: String,
    @JvmField val advertisingId: String,
    @JvmField val timestamp: Long,
    @JvmField val eventType: String,
    @JvmField val trackerUrl: String,
    @JvmField val payload: String?,
    @JvmField val sessionId: String?,
    @JvmField val userId: String?,
)
