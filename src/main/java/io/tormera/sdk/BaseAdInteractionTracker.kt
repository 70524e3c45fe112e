/*
 * Tracks one ad's first impression and first reward click. Each sends one analytics event, with a
 * priority resolved from the tracker filter, and then calls repository.session.show. Later calls
 * skip the tracking, but a click still builds a Reward and calls the subclass's openAppStore every
 * time. The two guard flags are plain fields on this instance.
 */
package io.tormera.sdk

import android.app.Activity
import java.util.Date

/**
 * Shared impression/click tracking logic. Tracks each event at most once per ad instance (guarded
 * by [onlineOpportunityTracked] / [onlineClickTracked]). Subclasses implement [openAppStore].
 */
internal abstract class BaseAdInteractionTracker(
    logger: Logger,
    private val repository: AdRepository,
    private val adTrackerFilter: AdTrackerFilter,
    protected val ad: TormeraAdImpl,
) {

    /**
     * Set before the tracking calls, so if one of them throws, the event is not tried again on
     * this instance.
     */
    private var onlineOpportunityTracked = false
    private var onlineClickTracked = false

    /** The ad carries what a click sells (a target app for the store, a product to purchase). */
    val isReady: Boolean get() = ad.advertising.targetApp != null || ad.advertising.inAppPurchase != null

    fun trackOnlineOpportunity() {
        if (onlineOpportunityTracked) return
        onlineOpportunityTracked = true

        val priority = adTrackerFilter.resolvePriority(ad.advertising, AdEventType.IMPRESSION)
        val eventIDs: List<String> = emptyList()
        if (eventIDs.isNotEmpty()) {
            repository.analytics.track(
                AnalyticsEvent(
                    name = "show_impression",
                    stringListPayload = mapOf("event_object_ids" to eventIDs)
                ), ad, connection = null, clickSource = null, priority = priority
            )
        } else {
            repository.analytics.track(
                AnalyticsEvent(
                    name = "show_impression"
                ), ad, connection = null, clickSource = null, priority = priority
            )
        }
        repository.session.show(AdEventType.IMPRESSION, ad, null, null)
    }

    fun trackOnlineClick(
        activity: Activity,
        action: GestureType,
        clickSource: ClickSource?,
        completion: (AdLoadState) -> Unit,
    ) {
        // Made on every click, with the current time and didHide false, since openAppStore needs
        // it even when the click was already tracked.
        val reward = Reward(
            ad = ad, didHide = false, timestamp = Date().time, clickSource = clickSource
        )
        if (!onlineClickTracked) {
            onlineClickTracked = true
            val priority = adTrackerFilter.resolvePriority(ad.advertising, AdEventType.REWARD_CLICK)

            // The event is chosen from the gesture action, and the click source and REWARD_CLICK
            // priority are passed along.
            repository.analytics.track(
                AnalyticsEvent.ClaimRewardEvents.forAction(action, emptyList()),
                ad,
                connection = null,
                clickSource = clickSource,
                priority = priority
            )

            repository.session.show(AdEventType.REWARD_CLICK, ad, null, clickSource)
        }
        // Outside the guard, so repeated clicks keep opening the store.
        openAppStore(reward, activity, completion)
    }

    protected abstract fun openAppStore(
        reward: Reward, activity: Activity, completion: (AdLoadState) -> Unit
    )
}

/** The tracker's names at its users: the store and purchase handlers' base, the show's monetization manager. */
internal typealias ActionHandler = BaseAdInteractionTracker
internal typealias MonetizationManager = BaseAdInteractionTracker
