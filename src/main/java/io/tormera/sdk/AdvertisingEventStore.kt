/*
 * Turns ad events into stored tracker rows, one for each allowed tracker URL, and reads them back
 * for sending. A show call captures the time on the calling thread. It then moves to the IO
 * dispatcher, where it gathers the session and cookie IDs, builds one JSON payload from default
 * and enriched params, and passes the rows to the database. getPendingItems maps stored rows back
 * to AdvertisingEvent, observeEvents reports database changes, and removeIds hands IDs to the
 * database's chunked processing.
 */
package io.tormera.sdk

import android.content.Context
import io.tormera.sdk.internal.storage.database.StorableAdvertisingEvent
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import java.util.Date
import java.util.UUID

/**
 * Persists ad tracker events to a local DB ([database]). Delegates ID lookup to [idProvider]
 * and event param enrichment to [enricher]; tracker URLs rejected by [filter] are dropped before queuing.
 */
internal class AdvertisingEventStore(
    private val context: Context,
    private val database: ListSourceBase<StorableAdvertisingEvent>,
    private val idProvider: SdkComponents,
    private val enricher: EventParamsBuilder,
    private val filter: AdTrackerFilter,
    private val logger: Logger,
    private val ioDispatcher: CoroutineDispatcher
) : AdService {

    override fun show(event: AdEventType, ad: TormeraAdImpl, connection: ConnectionStatus?, clickSource: ClickSource?) {
        // Forwards the ad's own type, advertising and object ID, so both entry points store events
        // the same way.
        showWithCampaign(event, ad.type, ad.advertising, ad.objectId, connection, clickSource)
    }

    override fun clear() {
        // Returns once the flush has finished, so events stored right after it stay.
        runBlocking {
            database.flushPending()
        }
    }

    /**
     * Rows whose stored event name matches no AdEventType's toLowerName are dropped. A missing
     * payload becomes "{}", and a missing session or cookie ID becomes an empty string.
     */
    override suspend fun getPendingItems(): List<AdvertisingEvent> {
        return database.fetchAll().mapNotNull { storableEvent ->
            AdEventType.values().firstOrNull { it.toLowerName == storableEvent.eventType }?.let { eventType ->
                AdvertisingEvent(
                    id = storableEvent.id,
                    adId = storableEvent.advertisingId,
                    timestamp = Date(storableEvent.timestamp).toIso8601String(),
                    eventType = eventType,
                    tracker = storableEvent.trackerUrl,
                    payload = storableEvent.payload ?: "{}",
                    sessionId = storableEvent.sessionId ?: "",
                    cookieId = storableEvent.userId ?: ""
                )
            }
        }
    }

    override fun observeEvents(changed: () -> Unit): DataObserver {
        // Registers the callback for StorableAdvertisingEvent changes and wraps that
        // registration's onCancel in the returned DataObserver.
        return DeferredBlock(database.addObserver(StorableAdvertisingEvent::class.java, changed).onCancel)
    }

    override suspend fun removeIds(ids: List<String>) {
        database.processInChunks(ids)
    }

    override fun showWithCampaign(
        event: AdEventType,
        adType: AdFormat,
        advertising: Advertising,
        objectId: String,
        connection: ConnectionStatus?,
        clickSource: ClickSource?
    ) {
        // Taken before launching, so the stored time and the payload's timestamp mark the moment
        // of the call, not when the IO work runs.
        val timestamp = Date()
        val urls = advertising.urlsFor(event).filter(filter::isAllowed)
        // With no allowed URL, nothing is launched or stored.
        if (urls.isEmpty()) return

        CoroutineScope(ioDispatcher).launch {
            val sessionId = idProvider.session.sessionId
            val userId = idProvider.cookie.id
            // In the map sum, the enricher's entries replace any default with the same key, such
            // as tracker_type or app_version.
            val params = defaultParams(event) + enricher.buildEventParams(
                context = context,
                adType = adType,
                ad = advertising,
                eventObjectId = objectId,
                localSource = connection,
                clickSource = clickSource,
                timestamp = timestamp.toIso8601String()
            )
            // Each URL gets its own random UUID, while timestamp, payload, session and user are
            // shared; three allowed URLs give three rows passed in one call.
            urls.map { url ->
                StorableAdvertisingEvent(
                    id = UUID.randomUUID().toString(),
                    advertisingId = advertising.id,
                    timestamp = timestamp.time,
                    eventType = event.toLowerName,
                    trackerUrl = url,
                    payload = TormeraSdk.gson.toJson(params),
                    sessionId = sessionId,
                    userId = userId
                )
            }.let { payload ->
                database.notifyObservers(*payload.toTypedArray())
            }
        }
    }

    private fun defaultParams(event: AdEventType): Map<String, String> {
        return mapOf(
            "tracker_type" to event.toLowerName,
            "app_version" to "None",
            "isp" to "None",
            "city" to "None",
        )
    }
}
