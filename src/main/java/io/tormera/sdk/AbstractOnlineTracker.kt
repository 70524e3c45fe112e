package io.tormera.sdk

import android.app.Activity
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

/**
 * Tracks impression and click events of rewards, each at most once until [flush] is called.
 *
 * The event is reported for the last untracked reward; the ids of the other untracked rewards
 * are attached to it.
 *
 * @property logger Interface for logging internal events and errors.
 * @property repository The SessionHost repository managing persistence and state.
 * @property adTrackerFilter Filter used when building the tracking event of an ad.
 * @property ioDispatcher Coroutine dispatcher for background tasks.
 */
internal abstract class AbstractOnlineTracker(
    private val logger: Logger,
    internal val repository: SessionHost,
    private val adTrackerFilter: AllowList,
    private val ioDispatcher: CoroutineDispatcher,
) : EventBatchHandler {
    /**
     * Each flag is set before the work it guards, so one call per flag runs until flush() clears
     * both.
     */
    private var wasOnlineOpportunityTracked = false
    private var wasOnlineClickTracked = false

    override fun flush() {
        logger.d("Online Flush")
        wasOnlineOpportunityTracked = false
        wasOnlineClickTracked = false
    }

    override suspend fun storeEvents(rewards: List<MonetizationReward>) {
        logger.d("onlineAppStoreOpportunity - wasOnlineOpportunityTracked = $wasOnlineOpportunityTracked")
        if (wasOnlineOpportunityTracked) return
        // Set before filtering, so even a call with nothing untracked blocks later calls until
        // flush().
        wasOnlineOpportunityTracked = true

        // 1. Filter to only untracked impressions
        val untrackedRewards = rewards.filter { !it.opportunityTracked }
        if (untrackedRewards.isEmpty()) return
        logger.d("handleImpressionEvent - untrackedIds = ${untrackedRewards.joinToString { it.id }}")

        // 2. Pick the last reward to report; the ids of the others are attached to its event
        val lastReward = untrackedRewards.last()
        // Example: untracked rewards A, B, C report C with event_object_ids ["A", "B"].
        val dependencyReward = untrackedRewards.dropLast(1).map { it.id }

        val impressionEvent = adTrackerFilter.resolvePriority(lastReward.ad, AdEventType.IMPRESSION)
        // With a single untracked reward, the event carries no event_object_ids payload.
        repository.adController.showWithMetadata(
            if (dependencyReward.isNotEmpty()) {
                AnalyticEventMeta(
                    name = "show_impression",
                    stringListPayload = mapOf("event_object_ids" to dependencyReward),
                )
            } else {
                AnalyticEventMeta(name = "show_impression")
            },
            lastReward.manager,
            lastReward.ad,
            lastReward.id,
            DeliveryMode.OFFLINE,
            null,
            impressionEvent,
        )

        repository.session.showWithCampaign(
            AdEventType.IMPRESSION,
            lastReward.manager,
            lastReward.ad,
            lastReward.id,
            DeliveryMode.OFFLINE, null,
        )
        repository.session.showWithCampaign(
            AdEventType.REWARD_IMPRESSION,
            lastReward.manager,
            lastReward.ad,
            lastReward.id,
            DeliveryMode.OFFLINE, null,
        )

        withContext(ioDispatcher) {
            // Receives every untracked reward, including the one reported above, on ioDispatcher.
            EventDispatchLambda(untrackedRewards, this@AbstractOnlineTracker)()
        }
    }

    /**
     * Handles the online app store click for [reward], the last of the rewards passed to
     * [trackOnlineAppStoreClick].
     *
     * @param reward The reward that was clicked.
     * @param activity The activity the click happened in.
     * @param onResultHandler Receives the resulting [AdLoadState].
     */
    protected abstract suspend fun handleOnlineAppStoreClick(
        reward: MonetizationReward,
        activity: Activity,
        onResultHandler: (AdLoadState) -> Unit,
    )

    suspend fun trackOnlineAppStoreClick(
        activity: Activity,
        gestureType: GestureType,
        rewards: List<MonetizationReward>,
        onResultHandler: (AdLoadState) -> Unit,
    ) {
        logger.d("onlineAppStore - wasOnlineClickTracked = $wasOnlineClickTracked")
        // Rewards must be non-empty: last() throws on an empty list before any tracking.
        val finalReward = rewards.last()
        if (!wasOnlineClickTracked) {
            wasOnlineClickTracked = true
            // 1. Filter to only untracked clicks
            val untrackedRewards = rewards.filter { !it.clickTracked }
            if (untrackedRewards.isNotEmpty()) {
                logger.d("handleClickEvent - untrackedIds = ${untrackedRewards.joinToString { it.id }}")

                // 2. Pick the last reward to report; the ids of the others are attached to its event
                val lastReward = untrackedRewards.last()
                // Example: untracked clicks A, B, C report C and attach ["A", "B"].
                val dependencyReward = untrackedRewards.dropLast(1).map { it.id }

                val clickEvent = adTrackerFilter.resolvePriority(lastReward.ad, AdEventType.REWARD_CLICK)
                repository.adController.showWithMetadata(
                    AnalyticsEvent.ClaimRewardEvents.claimRewardFactory(gestureType, dependencyReward),
                    lastReward.manager,
                    lastReward.ad,
                    lastReward.id,
                    DeliveryMode.OFFLINE,
                    lastReward.clickData,
                    clickEvent,
                )

                repository.session.showWithCampaign(
                    AdEventType.REWARD_CLICK,
                    lastReward.manager,
                    lastReward.ad,
                    lastReward.id,
                    DeliveryMode.OFFLINE,
                    lastReward.clickData,
                )

                withContext(ioDispatcher) {
                    trackClickEvents(untrackedRewards, this@AbstractOnlineTracker)
                }
            }
        }
        // Runs on every call, even when click tracking is skipped. It uses the last of all
        // rewards, which may differ from the last untracked one.
        handleOnlineAppStoreClick(finalReward, activity, onResultHandler)
    }

    /** The click twin of EventDispatchLambda: marks each click tracked and stores it, one by one. */
    private suspend fun trackClickEvents(events: List<MonetizationReward>, tracker: AbstractOnlineTracker) {
        events.forEach {
            it.clickTracked = true
            tracker.repository.getEventDao().saveEvent(it)
        }
    }
}
