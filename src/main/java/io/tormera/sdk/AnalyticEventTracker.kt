/*
 * Records analytics events into a local store and reads them back for sending. The counter methods
 * read a UsageStat from key-value storage, raise one attempt counter, emit an event carrying the
 * new count, and then write the stat back. Every emitting path goes through showWithMetadata. That
 * method stamps the time on the calling thread, then, on the injected dispatcher, merges context,
 * identifier and payload maps, drops entries matched by the filterer's notices, serializes the
 * result to JSON and hands a StorableAnalyticEvent to the database. loadRecords and deleteByIds
 * let a sender read the stored events and remove them by id.
 */
package io.tormera.sdk

import android.content.Context
import android.os.SystemClock
import io.tormera.sdk.internal.storage.database.StorableAnalyticEvent
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import java.util.Date
import java.util.UUID

internal class AnalyticEventTracker(
    val initTimeMillis: Long,
    val context: Context,
    val database: ListSourceBase<StorableAnalyticEvent>,
    val idProvider: SdkComponents,
    val payloadFieldFilterer: FeatureListBuilder,
    val payloadEnricher: EventParamsBuilder,
    val storage: TormeraKeyValueStorage,
    val logger: Logger,
    val dispatcher: CoroutineDispatcher,
) : Analytics {

    override fun release() {
        // When nothing is stored yet, a fresh UsageStat starts the counters, so the first call
        // reports count 1.
        val config = storage.getConfig() ?: UsageStat()
        config.initializeAttempt += 1
        showWithFormat(AnalyticsEvent("initialize_attempt", mapOf("count" to config.initializeAttempt.toString())))
        storage.setConfig(config)
    }

    override fun preload(adType: AdFormat) {
        val config = storage.getConfig() ?: UsageStat()
        // The pre-increment returns the updated value, so the emitted count and the saved counter
        // match: a stored showBannerAttempt of 4 is sent as "5" and saved as 5.
        val attemptCount = when (adType) {
            AdFormat.BANNER -> ++config.showBannerAttempt
            AdFormat.REWARDED -> ++config.showRewardedAttempt
            AdFormat.INTERSTITIAL -> ++config.showInterstitialAttempt
        }
        showWithFormat(AnalyticsEvent("show_attempt", mapOf("count" to attemptCount.toString())), adType)
        storage.setConfig(config)
    }

    override fun setFormat(adType: AdFormat) {
        val config = storage.getConfig() ?: UsageStat()
        val attemptCount = when (adType) {
            AdFormat.BANNER -> ++config.hideBannerAttempt
            // Only banners have a hide counter; rewarded and interstitial types throw
            // IllegalStateException before any event is emitted or the stat is saved.
            AdFormat.REWARDED -> error("Cannot hide rewarded ad")
            AdFormat.INTERSTITIAL -> error("Cannot hide interstitial ad")
        }
        showWithFormat(AnalyticsEvent("hide_attempt", mapOf("count" to attemptCount.toString())), adType)
        storage.setConfig(config)
    }

    override fun reset() {
        val config = storage.getConfig() ?: UsageStat()
        config.claimRewardAttempt += 1
        // This event is always tagged with an OFFLINE connection state instead of one from the
        // caller.
        showWithFormat(
            AnalyticsEvent("cr_attempt", mapOf("count" to config.claimRewardAttempt.toString())),
            connectionState = ConnectionStatus.OFFLINE,
        )
        storage.setConfig(config)
    }

    override fun observeEvents(changed: () -> Unit): DeferredBlock {
        logger.d("observeEvents() called")
        // Wraps the observer's cancel handle so the caller can stop receiving change callbacks for
        // StorableAnalyticEvent.
        return DeferredBlock(database.addObserver(StorableAnalyticEvent::class.java, changed).onCancel)
    }

    override fun clear() {
        logger.d("flushEvents() called")
        // Returns once the flush has finished, so events tracked right after it stay.
        runBlocking {
            logger.d("flushEvents() in coroutine")
            database.flushPending()
        }
    }

    override fun showWithReward(
        analyticsEvent: AnalyticsEvent,
        ad: TormeraAdImpl,
        connectionState: ConnectionStatus?,
        clickSource: ClickSource?,
        priority: EventPriority,
    ) {
        // Ad type, advertising data and placement id are all taken from the ad itself.
        showWithMetadata(
            analyticsEvent = analyticsEvent,
            adType = ad.type,
            advertising = ad.advertising,
            placementId = ad.objectId,
            connectionState = connectionState,
            clickSource = clickSource,
            priority = priority,
        )
    }

    override fun showWithFormat(
        analyticsEvent: AnalyticsEvent,
        adType: AdFormat?,
        connectionState: ConnectionStatus?,
        priority: EventPriority,
    ) {
        // No ad object is available here, so advertising, placement and click source are passed as
        // null.
        showWithMetadata(
            analyticsEvent = analyticsEvent,
            adType = adType,
            advertising = null,
            placementId = null,
            connectionState = connectionState,
            clickSource = null,
            priority = priority,
        )
    }

    override fun showWithMetadata(
        analyticsEvent: AnalyticsEvent,
        adType: AdFormat?,
        advertising: Ad?,
        placementId: String?,
        connectionState: ConnectionStatus?,
        clickSource: ClickSource?,
        priority: EventPriority,
    ) {
        logger.d("${analyticsEvent.name} saved into database")
        logger.d("$analyticsEvent, adType: $adType")

        // The date and elapsed time are taken before the coroutine launches, so they reflect the
        // moment of the call rather than when the dispatcher runs the block.
        val date = Date()
        // Measured on the elapsedRealtime clock; initTimeMillis has to come from that same clock
        // for the difference to mean time since init.
        val timeSinceInit = SystemClock.elapsedRealtime() - initTimeMillis

        // Each call starts a coroutine in a new scope and keeps no handle to it, so
        // showWithMetadata returns before the event is stored.
        CoroutineScope(dispatcher).launch {
            val sessionId = idProvider.session.sessionId
            val userId = idProvider.cookie.id
            val timeMap = hashMapOf("time_since_init" to timeSinceInit.toString())
            val adjustParams = payloadEnricher.buildEventParams(
                context,
                adType,
                advertising,
                placementId,
                connectionState,
                clickSource,
                date.toIso8601String(),
            )
            // Device and attribution identifiers are only attached to highest-priority events
            val idsMap = if (priority == EventPriority.HIGHEST) {
                val advertisingInfo = payloadEnricher.advertisingInfo
                val advertisingId = advertisingInfo.advertisingId.value
                val androidId = advertisingInfo.androidId.value
                val appSetId = advertisingInfo.appSet.appSetId
                val adjustId = advertisingInfo.adjust.cachedAdjustId
                val appsFlyerId = advertisingInfo.appsflyer.appsFlyerId
                // gaid and android_id are put in unconditionally, while the other three ids are
                // added only when non-null.
                mapOf(
                    "gaid" to advertisingId,
                    "android_id" to androidId,
                ) + buildMap {
                    appSetId?.let {
                        put("app_set_id", it)
                    }
                    adjustId?.let {
                        put("adjust_id", it)
                    }
                    appsFlyerId?.let {
                        put("appsflyer_id", it)
                    }
                }
            } else {
                mapOf()
            }

            // Map plus keeps the right-hand value on duplicate keys, so payload entries override
            // enrichment and id values, and time_since_init overrides everything.
            val unfilteredParams = adjustParams + idsMap + analyticsEvent.payload + timeMap
            val filters = payloadFieldFilterer.collectNotices()
            // An entry is dropped when any notice matches its key and value; with no notices,
            // every entry is kept.
            val params = unfilteredParams.filterNot { entry ->
                filters.any { noticeFeature ->
                    noticeFeature.matches(entry.key, entry.value)
                }
            }

            val unfilteredListParams =
                analyticsEvent.stringListPayload
            // Notices are collected again for the list payload, which is checked with
            // matchesValues against whole string lists.
            val listFilters = payloadFieldFilterer.collectNotices()
            val listParams = unfilteredListParams.filterNot { entry ->
                listFilters.any { noticeFeature ->
                    noticeFeature.matchesValues(entry.key, entry.value)
                }
            }

            // A list entry replaces a string entry that has the same key.
            val combinedPayload = params + listParams
            val paramsJson = ComponentProvider.gson.toJson(combinedPayload)

            // A random UUID gives each stored event its own id, which deleteByIds later receives.
            val event = StorableAnalyticEvent(
                id = UUID.randomUUID().toString(),
                name = analyticsEvent.name,
                timestamp = date.time,
                sessionId = sessionId,
                cookieId = userId,
                payload = paramsJson,
                priority = priority,
            )

            logger.d("$analyticsEvent saved into database")
            database.notifyObservers(event)
        }
    }

    override suspend fun loadRecords(): List<AnalyticEvent> {
        logger.d("loadEvents() called")
        // A failing read is swallowed and reported as no events, so callers see the same result as
        // for an empty store.
        return try {
            database.fetchAll()
        } catch (error: Exception) {
            emptyList()
        }.map { event ->
            AnalyticEvent(
                id = event.id,
                name = event.name,
                timestamp = Date(event.timestamp).toIso8601String(),
                sessionId = event.sessionId ?: "",
                cookieId = event.cookieId ?: "",
                payload = event.payload ?: "{}",
                priority = event.priority,
            )
        }
    }

    override suspend fun deleteByIds(eventIds: List<String>) {
        logger.d("deleteEvents - ids = $eventIds")
        // The ids are handed unchanged to processInChunks.
        database.processInChunks(eventIds)
    }
}
