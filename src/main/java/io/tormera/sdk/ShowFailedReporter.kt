/*
 * Sends one show_failed analytics event for an error, using the error type's beautified name as
 * the reason and its message, or empty text when null, as the detail.
 */
package io.tormera.sdk

internal class ShowFailedReporter(
    private val analytics: Analytics,
    private val error: ShowError,
) {

    fun report() {
        analytics.showWithFormat(
            AnalyticEventMeta(
                name = "show_failed",
                payload = mapOf(
                    "reason" to error.type.nameBeautified,
                    "detailed_reason" to error.message.orEmpty(),
                ),
            )
        )
    }
}
