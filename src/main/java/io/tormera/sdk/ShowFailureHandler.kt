/*
 * Turns any show failure into a ShowError, tracks a show_failed event tagged with the ad format,
 * then calls the listener's onShowFailed on Main.
 */
package io.tormera.sdk

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class ShowFailureHandler(
    private val format: AdFormat,
    private val analytics: Analytics,
    private val listener: ShowListener
) : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        // detailed_reason falls back to an empty string when the message is null.
        val error = e.toShowError()

        analytics.track(
            AnalyticsEvent(
                "show_failed",
                mapOf("reason" to error.type.nameBeautified, "detailed_reason" to error.message.orEmpty())
            ),
            format
        )

        CoroutineScope(Dispatchers.Main).launch {
            listener.onShowFailed(error)
        }
    }
}
