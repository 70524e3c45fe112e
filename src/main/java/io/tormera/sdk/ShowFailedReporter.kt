package io.tormera.sdk

class ShowFailedReporter(
    private val analytics: AdController,
    private val error: ShowError,
) {

    fun report() {
        // Sends one show_failed event. The reason is the error type's beautified name and
        // detailed_reason is its raw message.
        analytics.showWithFormat(
            AnalyticEventMeta(
                eventName = "show_failed",
                body = mapOf(
                    "reason" to error.type.nameBeautified,
                    "detailed_reason" to error.message,
                ),
            )
        )
    }
}
