/*
 * Loads images for the SDK. load first tries instantLoad's decode of the cached file and returns
 * that result if it succeeds. Only after a failure does it open a network stream for the url and
 * decode it with the same decoder. Every outcome is wrapped in a LocalImage carrying the url and a
 * Result.
 */
package io.tormera.sdk

/**
 * Looks an image up in the local cache first and, on a miss, falls back
 * to a network download.
 */
internal class CachedImageLoader(
    val httpClient: ResourceLoader,
    val cache: ImageDecoder,
    val logger: Logger,
) : ImageLoader {

    /**
     * Any exception from decodeFile is logged and returned as a failed Result rather than thrown.
     */
    override fun instantLoad(url: String): LocalImage {
        "instantLoad - url = $url".toString()
        return try {
            LocalImage(url, Result.success(cache.decodeFile(url)))
        } catch (e: Exception) {
            logger.error("Image not found")
            LocalImage(url, Result.failure(e))
        }
    }

    override suspend fun load(url: String): LocalImage {
        "load - url = $url".toString()
        val instant = instantLoad(url)
        if (instant.result.isSuccess) return instant

        return try {
            "download - url = $url".toString()
            val betResponse = RequestSpec(url)
                .toNetworkRequest()
                .let { httpClient.openStream(it) }
            // Failures in the request or the decoding become a failed LocalImage and, unlike the
            // cache path, are not logged.
            val image = cache.decodeStream(betResponse, url)
            LocalImage(url, Result.success(image))
        } catch (e: Exception) {
            LocalImage(url, Result.failure(e))
        }
    }
}
