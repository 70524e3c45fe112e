package io.tormera.sdk

/**
 * Loads an ad's images: instantLoad from the local cache only, load from the cache or else the
 * network. AdLoader's loadAd and loadImage are load under their callers' names.
 */
internal interface ImageLoader : AdLoader {
    fun instantLoad(url: String): LocalImage

    suspend fun load(url: String): LocalImage

    suspend fun loadImage(url: String): Result<Any?> = load(url).result

    override suspend fun loadAd(imageUrl: String): LocalImage = load(imageUrl)
}
