package io.tormera.sdk

/**
 * Base ad that also carries the reward id.
 */
class RewardedAd internal constructor(val rewardId: String, ad: Advertising) : BaseAd(ad), Rewardable
