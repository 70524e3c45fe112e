/*
 * Reports an initialization failure by tracking an initialize_failed event whose reason depends on
 * the exception's type, then notifying the listener on Main.
 */
package io.tormera.sdk

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class InitializeFailureHandler(
    private val analytics: Analytics,
    private val listener: InitializationListener
) : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        // SdkError and SdkFailure supply their own reason fields; any other throwable is first
        // converted with toInitError.
        when (e) {
            is SdkError -> {
                // A null message becomes an empty string, so detailed_reason is present in every
                // branch.
                analytics.track(
                    AnalyticsEvent(
                        "initialize_failed",
                        mapOf("reason" to e.type.description, "detailed_reason" to e.message.orEmpty())
                    )
                )
            }

            is SdkFailure -> {
                analytics.track(
                    AnalyticsEvent(
                        "initialize_failed",
                        mapOf("reason" to e.errorType.value, "detailed_reason" to e.message.orEmpty())
                    )
                )
            }

            else -> {
                val error = e.toInitError()

                analytics.track(
                    AnalyticsEvent(
                        "initialize_failed",
                        mapOf("reason" to error.type.nameBeautified, "detailed_reason" to error.message.orEmpty())
                    )
                )
            }
        }

        // The listener gets InitErrorReporter's type (an API key mismatch has its own), so it may
        // receive a different error type than the one tracked.
        CoroutineScope(Dispatchers.Main).launch {
            InitErrorReporter(e, listener).report()
        }
    }
}
