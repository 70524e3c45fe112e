/*
 * Decides when queued analytics events should be sent, and sends them, as an EventTracker with
 * medium priority. shouldTrack fires once the newest event is older than the configured timeout,
 * or once the queue reaches the configured limit. trackBatch then splits the events into chunks of
 * 200 and runs the caller's send block on all chunks at the same time on the IO dispatcher.
 * sendRequest hands each request to the resource loader and returns the text it reads.
 */
package io.tormera.sdk

import android.os.Build
import java.text.SimpleDateFormat
import java.time.ZonedDateTime
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.withContext

internal class AnalyticsTracker(
    apiKey: String,
    repository: AdUnitProvider,
    private val httpClient: ResourceLoader,
    private val trackerCache: TrackerConfigSource,
    private val logger: Logger,
    private val ioDispatcher: CoroutineDispatcher
) : EventTracker(apiKey, repository, logger) {
    override fun getEndpoint() = "https://api.prod.sdk-backend.example/api/v1/analytics/"
    override fun getEventType() = EventPriority.MEDIUM

    override fun shouldTrack(events: List<AnalyticEvent>): Boolean {
        // A built-in config is used when the cache holds none, and both the limit and the timeout
        // come from whichever config is chosen.
        val config = trackerCache.getTrackerConfig() ?: TrackerConfig(30, 20)
        val isLimitReached = events.size >= config.limit
        if(events.isNotEmpty()) {
            // The timeout is in minutes: a timeout of 30 gives 30 * 60 * 1000 = 1,800,000 ms,
            // which is added to the last event's time.
            val timeoutInMillis = config.timeout * 60 * 1000
            val lastEventTimestamp = events.last().timestamp
            val lastEventDate: Date = try {
                if (Build.VERSION.SDK_INT >= 26) {
                    val zonedDateTime = ZonedDateTime.parse(lastEventTimestamp, DateFormatHolder.isoDateTimeFormatter)
                    Date.from(zonedDateTime.toInstant())
                } else {
                    val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH)
                    format.timeZone = TimeZone.getTimeZone("UTC")
                    // A malformed string makes parse throw ParseException, which the catch below
                    // does not handle, so it reaches the caller.
                    format.parse(lastEventTimestamp)!!
                }
            } catch (e: IllegalArgumentException) {
                // On API 33 this parse error falls back to the current time
                val message = e.message
                if (message == null || !message.contains("contains unsupported fields combination") ||
                    Build.VERSION.SDK_INT != 33
                ) {
                    throw e
                }
                Date()
            }
            val time = Calendar.getInstance(Locale.ENGLISH)
            time.timeInMillis = timeoutInMillis + lastEventDate.time

            val expirationDate = time.time
            logger.log("shouldTrack() - expires at: $expirationDate")
            if (Date().after(expirationDate)) {
                return true
            }
        }
        // This is reached with an empty list or an unexpired batch, so tracking then depends only
        // on the size limit.
        if (!isLimitReached) {
            logger.log("shouldTrack() Limit not reached - size: ${events.size}")
            return false
        }
        return true
    }

    override suspend fun sendRequest(request: HttpRequest): String =
        httpClient.readText(request)

    override suspend fun trackBatch(
        events: List<AnalyticEvent>,
        block: suspend (List<AnalyticEvent>) -> Unit
    ) {
        withContext(ioDispatcher) {
            // 450 events become chunks of 200, 200 and 50. A failure in one chunk is only logged,
            // so the others still finish before awaitAll returns.
            events.chunked(200).map { chunk ->
                async(ioDispatcher) {
                    try {
                        block(chunk)
                    } catch (e: Exception) {
                        logger.log("$logTag Unable to track batch of ${chunk.size} events", e)
                    }
                }
            }.awaitAll()
        }
    }

}
