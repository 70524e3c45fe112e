/*
 * Loads the ad at url through the preloader's image loader.
 */
package io.tormera.sdk

internal suspend fun fetchEvent(preloader: AdAssetPreloader, url: String) = preloader.imageLoader.loadAd(
    url
)
