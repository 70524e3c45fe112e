/*
 * Allows a tracker URL only when isTormera, isAppsFlyer and isAdjust all reject it.
 */
package io.tormera.sdk

internal class DefaultTrackerFilter : AdTrackerFilter {
    override fun isAllowed(trackerUrl: String): Boolean {
        return !trackerUrl.isTormera() && !trackerUrl.isAppsFlyer() && !trackerUrl.isAdjust()
    }
}
