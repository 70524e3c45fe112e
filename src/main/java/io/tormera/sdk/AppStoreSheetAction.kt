package io.tormera.sdk

import android.app.Activity

internal class AppStoreSheetAction(
    private val appStoreManager: MonetizationActionHandler,
    context: AdDependencies,
    logger: Logger
) : OptOutManager(
    context = context,
    logger = logger
) {
    // The store opens only online (showAd displays only then); a reset lets the next tap start afresh.
    override val isReady: Boolean get() = isMonitorEnabled

    override fun reset() = started.set(false)

    /**
     * Opening the store (the tracked online click, with the base class's click source).
     */
    override fun displayAd(activity: Activity, action: ButtonScope) {
        appStoreManager.trackOnlineClick(activity, action, clickSource, EmptyActionCallback)
    }

    /**
     * Passed as the load-state callback, so state updates from the app store flow are ignored
     * here.
     */
    object EmptyActionCallback : (AdLoadState) -> Unit {
        override fun invoke(state: AdLoadState) = Unit
    }
}
