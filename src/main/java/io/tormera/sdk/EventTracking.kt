package io.tormera.sdk

/** Sends stored analytics events of its own priority to a backend (SyncManager calls each). */
internal interface EventTracking {
    suspend fun track(events: List<AnalyticEvent>)
}

internal typealias AnalyticsUploader = EventTracking
