package io.tormera.sdk

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

/**
 * Prepares ads for display by starting their image loads, then loading each ad's high-source asset
 * in turn and attaching the outcome to a copy of the ad.
 */
internal class AdAssetPreloader(
    private val assetLoader: AssetLoader,
    internal val imageLoader: ImageLoader,
    private val logger: Logger,
    private val dispatcher: CoroutineDispatcher,
) : AdPreloader {

    override suspend fun preloadAds(ads: List<Ad>): List<Ad> {
        preloadImages(ads)
        val assets = preloadAssets(ads)

        return ads.map { ad ->
            val asset = assets.find { it.id == ad.id }?.let {
                when {
                    // A successful state is cast to String as the local value; a failure keeps the
                    // exception's message, or "unknownError" when it has none.
                    it.state.isSuccess -> Advertising.Asset.Local(it.state.getOrNull() as String)
                    else -> Advertising.Asset.Error(it.state.exceptionOrNull()?.message ?: "unknownError")
                }
            } ?: Advertising.Asset.Empty
            ad.copy(asset = asset)
        }
    }

    private fun preloadImages(ads: List<Ad>) {
        logger.debug(ads.joinToString(",") { it.id })

        // Ads whose resolved id is null are skipped.
        val urls = ads.mapNotNull { it.resolveAdvertisingId() }
        logger.debug(urls.joinToString(", "))

        // Image loads are started in the background and not awaited
        urls.map {
            // Each load runs in a new scope not tied to the caller, and its Deferred is dropped,
            // so its failures are never seen here.
            CoroutineScope(dispatcher).async {
                imageLoader.loadImage(it)
            }
        }
    }

    private suspend fun preloadAssets(ads: List<Ad>): List<LocalAsset> {
        val adAssets = ads.map { ad ->
            AdAsset(ad.id, ad.isOutdated, ad.source.high)
        }
        val loadedAssets = loadAssets(adAssets, emptyList())
        return loadedAssets
    }

    // Loads the pending assets one after another, appending each result to the loaded ones
    suspend fun loadAssets(pending: List<AdAsset>, loaded: List<LocalAsset>): List<LocalAsset> {
        logger.debug(pending.joinToString { it.id })
        logger.debug(loaded.joinToString { it.id })

        val remaining = pending.toMutableList()
        val results = loaded.toMutableList()
        if (remaining.isEmpty()) {
            return results
        }
        // For pending [a, b], this loads a, recurses with [b] and [a'], then returns [a', b'] once
        // pending is empty.
        val next = remaining.removeAt(0)
        results.add(assetLoader.loadAsset(next))
        return loadAssets(remaining, results)
    }

}
