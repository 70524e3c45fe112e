package io.tormera.sdk

import android.app.Activity
import android.content.Intent
import android.net.Uri
import io.tormera.sdk.internal.monitor.AppStateMonitor

/**
 * Opens an ad's target app in the store: through its external reward-click URL when it has one
 * (macros filled by the tracker whose filter takes the URL), else the store page of its store id.
 * The app state monitor is told first, so the return from the store comes back as APP_SHEET.
 * Leaving for the store reports onDismiss; a store that cannot be opened reports onFailure.
 */
internal class TrackedAppStore(
    private val logger: Logger,
    private val trackers: List<AdTracker>,
    private val appStateMonitor: AppStateMonitor,
) : ShowCallbackHandler {

    override fun show(ad: RewardedAd, activity: Activity, callback: PlaybackCallback) {
        val url = ad.rewardClickUrl?.let { clickUrl ->
            trackers.firstOrNull { it.hasAsset(clickUrl) }
                ?.let { it.replaceMacros(clickUrl, it.resolvePlaceholders(clickUrl)) }
                ?: clickUrl
        } ?: (STORE_URL + checkNotNull(ad.ad.targetApp).storeId)
        logger.d("show - reward = ${ad.rewardId}, url = $url")
        appStateMonitor.lastReason = AppStateMonitor.State.Reason.APP_SHEET
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: Exception) {
            appStateMonitor.lastReason = AppStateMonitor.State.Reason.OTHER
            callback.onFailure(e.message ?: e.javaClass.simpleName)
            return
        }
        callback.onDismiss()
    }

    private companion object {
        const val STORE_URL = "market://details?id="
    }
}
