package io.tormera.sdk

/** Brings one ad asset into the local cache (AssetDownloader downloads it when missing). */
internal interface AssetLoader {
    suspend fun loadAsset(asset: AdAsset): LocalAsset
}

/** Brings the assets and images of a list of ads in and returns the ads with their asset state. */
internal interface AdPreloader {
    suspend fun preloadAds(ads: List<Ad>): List<Ad>
}
