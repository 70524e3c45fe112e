/*
 * Turns an ad asset into a LocalAsset that holds either a local path or an error, trying the cache
 * before the network. On a cache miss, download opens an HTTP stream and cacheDownloaded stores it
 * through cache.uploadFile, whose metadata path becomes the result. Every LocalAsset carries the
 * asset's id and url.
 */
package io.tormera.sdk

import java.io.InputStream

internal class AssetDownloader(
    val httpClient: ResourceLoader,
    val cache: HttpUploader,
    val logger: Logger,
) : AssetLoader {
    override suspend fun loadAsset(asset: AdAsset): LocalAsset {
        "loadAsset - asset = ${asset.id}".log()
        // This lookup sits outside the try, so its exceptions reach the caller instead of becoming
        // a failed Result.
        cache.postData(asset.url, asset.id)?.let {
            "loadAsset - return local asset, id = ${asset.id}".log()
            return LocalAsset(asset.id, asset.url, Result.success(it.assetPath))
        }
        return try {
            val localUri = download(asset.url)
            val result = cacheDownloaded(asset, localUri)
            "loadAsset - success - ${asset.id}".log()
            LocalAsset(asset.id, asset.url, Result.success(result))
        } catch (e: Exception) {
            "loadAsset - fail - ${asset.id}".log()
            LocalAsset(asset.id, asset.url, Result.failure(e))
        }
    }

    private suspend fun download(src: String): InputStream {
        "download - url = $src".log()
        val req = RequestSpec(
            src,
        ).toNetworkRequest()
        return httpClient.openStream(req)
    }

    /**
     * Can also be called directly; it returns only the stored path and drops the rest of the
     * metadata.
     */
    suspend fun cacheDownloaded(asset: AdAsset, data: InputStream): String {
        "cacheDownloaded - asset = ${asset.id}".log()
        val metadata = cache.uploadFile(
            asset.url,
            data,
            asset.id,
        )
        return metadata.assetPath
    }

    // Debug messages are built but not emitted.
    @Suppress("UNUSED_PARAMETER")
    private fun String.log() = Unit
}
