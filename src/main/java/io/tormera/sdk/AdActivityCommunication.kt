/*
 * Groups one ad with the listener, repository, helpers and id used around it, so callers pass them
 * as a single value.
 */
package io.tormera.sdk

/**
 * Data Bundle class to pass important resources and callbacks around.
 */
internal data class AdActivityCommunication(
    val ad: PlayerAdObject,
    val listener: ShowListener,
    val repository: SessionHost,
    val cacheCleaner: AdAssetCacheCleaner,
    val appSheetDisplayController: AdViewController,
    val monetizationManager: MonetizationManager,
    val monitor: BreathMonitor,
    val configProvider: MetaConfigReader,
    val rewardsManager: AdAssetCacheManager,
    val imageLoader: ImageLoader,
    val id: String,
)

/**
 * Same type under a shorter name; values are interchangeable.
 */
internal typealias AdCommunication = AdActivityCommunication
