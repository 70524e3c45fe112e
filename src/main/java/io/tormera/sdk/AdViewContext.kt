/*
 * Carries what an ad view needs: app name, optional image, banner flag and click listener.
 */
package io.tormera.sdk

internal data class AdViewContext(
    val appName: String,
    val localImage: LocalImage?,
    val isBannerChecked: Boolean,
    val clickListener: AdViewClickListener,
)
