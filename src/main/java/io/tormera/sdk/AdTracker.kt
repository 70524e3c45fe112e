package io.tormera.sdk

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** Calls stored tracker URLs (AdvertisingEvent.tracker) of the kind its filter allows. */
internal interface AdTracker : EventScheduler

/**
 * Calls the tracker URLs its filter allows, with {name} macros filled from the ids (session_id,
 * cookie_id, gaid, android_id, app_set_id), one GET each, and removes each event from the store
 * once its call got a 2xx. A failed call keeps the event for the next round. The three trackers
 * built at init differ only in their filter.
 */
internal class ConfigAdTracker(
    private val idProvider: SdkComponents,
    private val httpClient: ResourceLoader,
    private val repository: SessionHost,
    private val filter: AdTrackerFilter,
    private val logger: Logger,
    private val ioDispatcher: CoroutineDispatcher,
) : AdTracker {
    override suspend fun scheduleEvents(events: List<AdvertisingEvent>): Job = CoroutineScope(ioDispatcher).launch {
        val sent = events.filter { hasAsset(it.tracker) }.mapNotNull { event ->
            val url = replaceMacros(event.tracker, resolvePlaceholders(event.tracker))
            try {
                httpClient.readText(RequestSpec(url).toNetworkRequest())
                event.id
            } catch (e: Exception) {
                logger.d("tracker call failed - ${event.id}: ${e.message}")
                null
            }
        }
        if (sent.isNotEmpty()) repository.adService.removeIds(sent)
    }

    override fun resolvePlaceholders(rawEventUrl: String): MutableMap<String, String> {
        val values = mapOf(
            "session_id" to { idProvider.session.sessionId },
            "cookie_id" to { idProvider.cookie.id },
            "gaid" to { idProvider.advertisingId.value },
            "android_id" to { idProvider.androidId.value },
            "app_set_id" to { idProvider.appSet.appSetId.orEmpty() },
        )
        return values.filterKeys { rawEventUrl.contains("{$it}") }
            .entries.associateTo(mutableMapOf()) { (key, value) -> "{$key}" to value() }
    }

    override fun hasAsset(assetKey: String): Boolean = filter.isAllowed(assetKey)
}

internal typealias ConfigEventTracker = ConfigAdTracker
internal typealias DefaultAdTracker = ConfigAdTracker

/** Hands the pending tracker events to every tracker and waits until all calls are done. */
internal class TrackerDispatcher(
    private val trackers: List<AdTracker>,
    private val logger: Logger,
    private val ioDispatcher: CoroutineDispatcher,
) {
    suspend fun dispatch(events: List<AdvertisingEvent>) {
        logger.d("dispatch - ${events.size} events")
        trackers.map { it.scheduleEvents(events) }.forEach { it.join() }
    }
}
