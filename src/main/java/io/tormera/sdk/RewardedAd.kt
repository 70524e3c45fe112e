/*
 * BaseAd variant that also carries a reward id and is Rewardable.
 */
package io.tormera.sdk

internal class RewardedAd(val rewardId: String, ad: Advertising) : BaseAd(ad), Rewardable
