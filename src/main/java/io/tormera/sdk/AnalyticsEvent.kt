/*
 * Models an analytics event as a name with a map of string values and a map of string lists, both
 * empty by default. Nested companions build the fixed show, initialize and claim-reward events,
 * and the alias functions and objects forward to them. Events compare and hash by all three
 * fields.
 */
package io.tormera.sdk

public class AnalyticsEvent(
    val name: String,
    val payload: Map<String, String> = emptyMap(),
    val stringListPayload: Map<String, List<String>> = emptyMap(),
) {
    internal class ShowEvents {
        /**
         * Each call builds a new "show_complete" event whose payload holds one "reason" entry.
         */
        companion object ShowEventsFactory {
            @Suppress("UNCHECKED_CAST")
            fun createShowComplete(reason: String? = null) =
                AnalyticsEvent(
                    name = "show_complete",
                    payload = mapOf(
                        "reason" to reason
                    ) as Map<String, String>
                )
        }
    }

    internal class InitializeEvents {
        companion object {
            /**
             * One shared instance, made with the companion, with both maps empty.
             */
            public val initializeSuccess = AnalyticsEvent("initialize_success")
        }
    }

    internal class ClaimRewardEvents {
        companion object ClaimRewardEventFactory {
            public val claimRewardSuccess = AnalyticsEvent("cr_success")

            @Suppress("UNCHECKED_CAST")
            fun createClaimRewardFailed(error: ClaimRewardError): AnalyticsEvent {
                return AnalyticsEvent(
                    name = "cr_failed",
                    payload = mapOf(
                        "reason" to error.type.nameBeautified,
                        "detailed_reason" to error.message
                    ) as Map<String, String>
                )
            }

            fun createClaimRewardClick(action: ButtonScope, combinedAdIds: List<String>): AnalyticsEvent {
                // Ids go under "event_object_ids" only when the list is non-empty; with an empty
                // list stringListPayload keeps its empty default, so the event equals one built
                // without ids.
                return if (combinedAdIds.isNotEmpty()) {
                    AnalyticsEvent(
                        name = "cr_click",
                        payload = mapOf("action" to action.serialName),
                        stringListPayload = mapOf("event_object_ids" to combinedAdIds)
                    )
                } else {
                    AnalyticsEvent(
                        name = "cr_click",
                        payload = mapOf("action" to action.serialName)
                    )
                }
            }

            // The callers' other names for the two factories above.
            fun onError(error: ClaimRewardError) = createClaimRewardFailed(error)

            fun forAction(action: ButtonScope, combinedAdIds: List<String>) = createClaimRewardClick(action, combinedAdIds)

            fun claimRewardFactory(action: ButtonScope, combinedAdIds: List<String>) = createClaimRewardClick(action, combinedAdIds)
        }
    }

    // The claim screen's callers name these events so. The screen shown on presenting is the
    // otherwise unsent "cr_success"; its failures are "cr_failed".
    internal object ClaimReward {
        /**
         * A getter with no backing field that returns the same shared instance on every read.
         */
        val SCREEN_SHOWN get() = ClaimRewardEvents.claimRewardSuccess
    }

    internal object ClaimRewards {
        fun failed(error: ClaimRewardError) = ClaimRewardEvents.createClaimRewardFailed(error)
    }

    internal object Factory {
        fun fromError(error: ClaimRewardError) = ClaimRewardEvents.createClaimRewardFailed(error)
    }

    /**
     * Maps compare by content, so entry order never affects equality.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AnalyticsEvent) return false

        if (name != other.name) return false
        if (payload != other.payload) return false
        if (stringListPayload != other.stringListPayload) return false

        return true
    }

    /**
     * Hashes the same fields equals compares; with both maps empty (hash 0) the result is 961 *
     * name.hashCode().
     */
    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + payload.hashCode()
        result = 31 * result + stringListPayload.hashCode()
        return result
    }

    override fun toString(): String {
        return "AnalyticEventMeta(name=$name, payload=$payload, stringListPayload=$stringListPayload)"
    }
}
