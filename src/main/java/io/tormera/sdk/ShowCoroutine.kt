/*
 * Shows an ad of the given format through the controller's ad loader, wrapping the listener so
 * that completion or failure resets state to IDLE.
 */
package io.tormera.sdk

import android.app.Activity

internal class ShowCoroutine(
    private val activity: Activity,
    private val format: AdFormat,
    private val listener: ShowListener
) {
    suspend operator fun invoke() {
        val wrappedListener = ShowListenerWrapper(listener, format)

        val sdkController = TormeraAds.controller!!

        sdkController.controller.adLoader.showAd(activity, format, wrappedListener)
    }
}
