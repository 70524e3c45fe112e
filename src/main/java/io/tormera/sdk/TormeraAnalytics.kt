/*
 * Forwards a client-fired analytics event to the ad unit only when a config provider exists,
 * external analytics is enabled, and the event name is in the allowed list. The allowed list comes
 * from the meta config, or from a built-in list of mediation events when the config has none. With
 * no config provider, the list is empty. Events that are not allowed are only logged.
 */
package io.tormera.sdk

@Suppress("unused")
class TormeraAnalytics
{
    companion object
    {
        private val log = TaggedLogger<TormeraAnalytics>()

        fun sendEvent(
            eventName: String, payload: HashMap<String, String> = HashMap(),
            adId: String? = null,
        )
        {
            val metadataExtra = AnalyticEventMeta(eventName, payload)
            val configProvider = ServiceLocator.configProvider
            // For example, with a provider present, a meta config that has no list, and analytics
            // enabled, "mediation_show_attempt" passes and "purchase" is dropped; with analytics
            // disabled or no meta config, every event is dropped.
            val allowedToSend = (configProvider?.metaConfig?.externalAnalyticsEvents
                ?: arrayListOf(
                    "mediation_load_attempt",
                    "mediation_load_failed",
                    "mediation_show_attempt",
                    "mediation_show_failed",
                    "mediation_ad_revenue",
                    "mediation_destroy_attempt",
                    "mediation_hide_attempt"
                ).takeIf { configProvider != null } // Permit following actions only if SDK is initialized.
                ?: emptyList()
                    ).let { list ->
                        val isExternalAnalyticsEnabled =
                            configProvider?.metaConfig?.isExternalAnalyticsEnabled ?: false

                        (if (!isExternalAnalyticsEnabled) false else list.contains(eventName)).also {
                            log.e { "external analytics events = $list" }
                        }
                    }.also {

                        if (!it) {
                            log.e {
                                "Only next external events are allowed to be sent from client: " +
                                    "[mediation_load_attempt, mediation_load_failed, mediation_show_attempt, " +
                                    "mediation_show_failed, mediation_ad_revenue, mediation_destroy_attempt, " +
                                    "mediation_hide_attempt]. Client tried to fire event $eventName with payload $payload"
                            }
                        }
                    }

            if (allowedToSend) {

                log.e { "Sending external analytic evet with payload - $payload" }

                // Sent through showWithMetadata at medium priority with the optional ad id;
                // nothing is sent when services or the ad unit is absent.
                ServiceLocator.services?.getAdUnit()?.showWithMetadata(
                    metadataExtra,
                    null,
                    null,
                    adId,
                    null,
                    null,
                    EventPriority.MEDIUM
                )
            }
        }
    }
}
