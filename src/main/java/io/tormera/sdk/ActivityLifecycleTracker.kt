/*
 * Ties a BannerAdRoller to one activity, which it matches by hashCode. When that activity resumes,
 * the roller is marked visible and restarted if canResume allows. When it pauses, a running roller
 * is stopped. When it is destroyed, its banners are removed and the tracker unregisters itself.
 */
package io.tormera.sdk

import android.app.Activity
import android.app.Application
import android.os.Bundle

internal class ActivityLifecycleTracker(private val owner: BannerAdRoller, private val activityHash: Int) : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityResumed(activity: Activity) {
        activity.hashCode()
        // Every activity in the application reports to these callbacks, so only the activity whose
        // hash was captured at construction is acted on.
        if (activity.hashCode() == activityHash) {
            owner.targetAdId = activityHash
            owner.isVisible = true
            if (owner.canResume()) {
                owner.ready = false
                owner.startRoller()
            }
        }
    }

    override fun onActivityPaused(activity: Activity) {
        activity.hashCode()
        if (activity.hashCode() == activityHash) {
            owner.isVisible = false
            if (owner.running.get()) {
                owner.ready = true
                owner.stopRoller()
            }
        }
    }

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {
        activity.hashCode()
        if (activity.hashCode() == activityHash) {
            // Each banner view belonging to this activity is destroyed as it is filtered out, so
            // the list keeps only other activities' banners.
            owner.banners = owner.banners.filterNot { banner ->
                (banner.activityHash == activityHash).also { if (it) banner.view.destroy() }
            }
            owner.adIds.remove(activityHash)
            activity.application.unregisterActivityLifecycleCallbacks(this)
        }
    }
}
