package io.tormera.sdk

internal class TrackerUrlFilter2 : AdTrackerFilter {
    /**
     * Allows a tracker URL only when it matches none of the own, AppsFlyer or Adjust checks.
     */
    override fun isAllowed(trackerUrl: String): Boolean {
        return !trackerUrl.isTormera() && !trackerUrl.isAppsFlyer() && !trackerUrl.isAdjust()
    }
}
