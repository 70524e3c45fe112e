package io.tormera.sdk

/**
 * Builds the checks a show or banner rotation must pass before an ad is picked. The manifest's
 * playback_offline_enabled = false adds OfflineAdsPolicy (no show while offline); without a
 * manifest or with the flag unset, ads also play offline from the cached assets.
 */
internal class AdFilterFactory(
    private val configProvider: ConfigProvider,
    private val breathMonitor: BreathMonitor,
) {
    fun createFilters(): List<OfflineAdsPolicy> =
        if (configProvider.metaConfig?.playbackOfflineEnabled == false) {
            listOf(OfflineAdsPolicy(breathMonitor, TaggedLogger(loggerTag(OfflineAdsPolicy::class.java))))
        } else {
            emptyList()
        }
}
