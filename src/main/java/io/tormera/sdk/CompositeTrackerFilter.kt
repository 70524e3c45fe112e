/*
 * Allows a tracker URL if any filter allows it; an empty filter list allows none.
 */
package io.tormera.sdk

internal class CompositeTrackerFilter(
    private val filters: List<AdTrackerFilter>
) : AdTrackerFilter {
    override fun isAllowed(trackerUrl: String): Boolean = filters.any { filter ->
        filter.isAllowed(trackerUrl)
    }
}
