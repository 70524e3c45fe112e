package io.tormera.sdk

/**
 * Returns the tracker URL list of this ad for the given [AdEventType].
 */
internal fun Ad.urlsFor(type: AdEventType): List<String> = when (type) {
    // With no else branch, a new AdEventType value fails compilation until it is mapped here.
    AdEventType.IMPRESSION -> tracker.impressionUrls()
    AdEventType.START -> tracker.startUrls()
    AdEventType.FIRST_QUARTILE -> tracker.firstQuartileUrls()
    AdEventType.MIDPOINT -> tracker.midpointUrls()
    AdEventType.ERROR -> tracker.errorUrls()
    AdEventType.CUSTOM -> tracker.customUrls()
    AdEventType.THIRD_QUARTILE -> tracker.thirdQuartileUrls()
    AdEventType.SKIP -> tracker.skipUrls()
    AdEventType.CAPTURE -> tracker.captureUrls()
    AdEventType.CLOSE -> tracker.closeUrls()
}
