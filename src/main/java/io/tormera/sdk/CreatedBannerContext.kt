/*
 * Bundles a banner view and its listener with an activity hash.
 */
package io.tormera.sdk

internal data class CreatedBannerContext(
    val activityHash: Int,
    val view: TormeraAdView,
    val listener: AdViewListener
)
