/*
 * Sends stored analytics events of one priority to an endpoint. track keeps only events matching
 * getEventType and asks shouldTrack whether to proceed. trackBatch then splits the events and
 * calls the callback once per batch. The callback builds a JSON request, sends it and deletes the
 * sent events from storage. Subclasses supply the endpoint, priority, batching policy and
 * transport.
 */
package io.tormera.sdk

import com.google.gson.annotations.SerializedName

internal abstract class EventTracker(
    private val apiKey: String,
    private val repository: AdUnitProvider,
    private val logger: Logger,
) : EventTracking {

    abstract fun getEndpoint(): String

    abstract fun getEventType(): EventPriority

    abstract fun shouldTrack(events: List<AnalyticEvent>): Boolean

    abstract suspend fun trackBatch(
        events: List<AnalyticEvent>,
        onSend: suspend (List<AnalyticEvent>) -> Unit,
    )

    @Throws(SdkException::class)
    abstract suspend fun sendRequest(request: HttpRequest): String

    override suspend fun track(events: List<AnalyticEvent>) {
        logger.d("::trackEvents")
        // Events of other priorities are left alone, for the tracker that handles them.
        val filtered = events.filter { it.priority == getEventType() }
        val ids = filtered.joinToString { it.id }
        logger.d("trackEvents - ids = $ids")
        // The filtered list is passed, so subclasses decide on matching events only.
        if (!shouldTrack(filtered)) return
        try {
            logger.d("track - track events")
            trackBatch(filtered) { batch ->
                val eventIds = batch.map { it.id }
                val ids = batch.joinToString { it.id }
                logger.d("trackEvents - ids = $ids")
                val events = batch.map {
                    // The stored payload string is parsed into a generic object, so it is
                    // serialized as nested JSON and not as an escaped string.
                    val payload: Any = ComponentProvider.gson.fromJson(it.payload, Any::class.java)
                    EventRecord(
                        id = it.id,
                        eventType = it.name.lowercase(),
                        timestamp = it.timestamp,
                        sessionId = it.sessionId,
                        cookieId = it.cookieId,
                        payload = payload,
                    )
                }
                val headers = mapOf(
                    "Content-Type" to "application/json",
                    "Accept" to "application/json",
                    "apiKey" to apiKey,
                )
                logger.d("prepareRequest - endpoint = ${getEndpoint()}")
                val request = RequestSpec(
                    url = getEndpoint(),
                    parameters = emptyMap(),
                    headers = headers,
                    body = events,
                ).toNetworkRequest()
                // If sendRequest throws, the next line is skipped, so this method does not delete
                // the failed batch.
                sendRequest(request)
                logger.d("deleteEventsAfterSend")
                repository.adUnit.deleteByIds(eventIds)
                logger.d("deleteEventsAfterSend - post")
            }
        } catch (e: Exception) {
            logger.d("track - exception = ${e.message}")
        }
        logger.d("::trackEvents - post")
    }

    /**
     * SerializedName fixes the snake_case JSON field names whatever the Kotlin property names are.
     */
    private class EventRecord(
        @field:SerializedName("id") private val id: String,
        @field:SerializedName("event_type") private val eventType: String,
        @field:SerializedName("timestamp") private val timestamp: String,
        @field:SerializedName("session_id") private val sessionId: String,
        @field:SerializedName("cookie_id") private val cookieId: String,
        @field:SerializedName("payload") private val payload: Any,
    )
}
