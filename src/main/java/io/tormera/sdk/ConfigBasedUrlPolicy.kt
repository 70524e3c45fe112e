package io.tormera.sdk

/**
 * Default [AdTrackerFilter] implementation: a tracker URL is allowed only when the meta config
 * flag is not set and [isAppsFlyer] accepts the URL.
 */
internal class ConfigBasedUrlPolicy(
    private val configProvider: ConfigProvider,
) : AdTrackerFilter {

    /**
     * A missing meta config counts as the flag being off, so the URL check alone decides.
     */
    override fun isAllowed(trackerUrl: String): Boolean {
        val backendOwnsAppsflyer = configProvider.metaConfig?.backendAppsflyerEventsEnabled == true
        return !backendOwnsAppsflyer && trackerUrl.isAppsFlyer()
    }
}
