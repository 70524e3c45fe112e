package io.tormera.sdk

/**
 * Returns [EventPriority.MEDIUM] when [advertising] has at least one tracker URL for
 * [eventType] that this filter allows; [EventPriority.HIGHEST] otherwise, including when
 * there are no URLs at all.
 */
internal fun AdTrackerFilter.resolvePriority(
    advertising: Ad,
    eventType: AdEventType,
): EventPriority {
    val urls = advertising.urlsFor(eventType)
    return when {
        // any stops at the first allowed URL, so later URLs are not checked.
        urls.any { isAllowed(it) } -> EventPriority.MEDIUM
        else -> EventPriority.HIGHEST
    }
}
