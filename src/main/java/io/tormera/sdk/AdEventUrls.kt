/*
 * Maps each AdEventType to the matching URL list on the ad's tracker, so callers can get the URLs
 * to fire for one kind of event.
 */
package io.tormera.sdk

/**
 * Returns the tracker URL list of this ad for the given [AdEventType].
 */
internal fun Ad.urlsFor(type: AdEventType): List<String> = when (type) {
    // With no else branch, this when must stay exhaustive, so every new AdEventType needs a branch
    // here.
    AdEventType.IMPRESSION -> tracker.impression
    AdEventType.REWARD_CLICK -> tracker.rewardClick
    AdEventType.REWARD_IMPRESSION -> tracker.rewardImpression
    AdEventType.SKIP -> tracker.skip
    AdEventType.AD_REWARD -> tracker.adReward
    AdEventType.VIDEO_START -> tracker.videoStart
    AdEventType.VIDEO_1ST_QUARTILE -> tracker.video1stQuartile
    AdEventType.VIDEO_MIDPOINT -> tracker.videoMidpoint
    AdEventType.VIDEO_3RD_QUARTILE -> tracker.video3rdQuartile
    AdEventType.VIDEO_END -> tracker.videoEnd
}
