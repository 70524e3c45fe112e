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
    /**
     * Opening the store reports install results through onInstallAppResponse from the base class.
     */
    override fun displayAd(activity: Activity, action: ButtonScope) {
        appStoreManager.openAppStore(activity, action, onInstallAppResponse, EmptyActionCallback)
    }

    /**
     * Passed as the load-state callback, so state updates from the app store flow are ignored
     * here.
     */
    object EmptyActionCallback : (AdLoadState) -> Unit {
        override fun invoke(state: AdLoadState) = Unit
    }
}
