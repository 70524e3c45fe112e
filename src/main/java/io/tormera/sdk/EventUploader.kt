package io.tormera.sdk

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

/**
 * Sends the HIGHEST-priority analytics events to the analytics endpoint as soon as any is stored:
 * no batching threshold (the MEDIUM ones wait in AnalyticsTracker), up to 200 per request.
 */
internal class EventUploader(
    apiKey: String,
    repository: AdUnitProvider,
    private val httpClient: ResourceLoader,
    private val logger: Logger,
    private val ioDispatcher: CoroutineDispatcher,
) : EventTracker(apiKey, repository, logger) {
    override fun getEndpoint() = "https://api.prod.sdk-backend.example/api/v1/analytics/"

    override fun getEventType() = EventPriority.HIGHEST

    override fun shouldTrack(events: List<AnalyticEvent>): Boolean = events.isNotEmpty()

    override suspend fun sendRequest(request: HttpRequest): String = httpClient.readText(request)

    override suspend fun trackBatch(
        events: List<AnalyticEvent>,
        onSend: suspend (List<AnalyticEvent>) -> Unit,
    ) {
        withContext(ioDispatcher) {
            events.chunked(200).forEach { onSend(it) }
        }
    }
}
