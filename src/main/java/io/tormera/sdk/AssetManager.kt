/*
 * Caches files on disk under a directory, each named after its URL's last path segment, and
 * reports them as AssetInfo through the HttpUploader methods. postData looks up a file, uploadFile
 * writes a stream, and sendPing deletes the whole directory. Lookup and write build the same path,
 * so a URL written by uploadFile is found by postData with the same directory.
 */
package io.tormera.sdk

import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream

internal class AssetManager(
    private val fileSystem: FileSystem,
    private val logger: Logger,
) : HttpUploader {
    private fun buildAssetPath(url: String, directory: String): String {
        return "$directory/${url.split('/').last()}"
    }

    override suspend fun postData(url: String, directory: String): AssetInfo? {
        logger.v("checkFileExists - url = $url, directory = $directory")

        val assetPath = buildAssetPath(url, directory)

        return try {
            // A zero-length file counts as missing, the same as an absent one, so an empty write
            // is never reported as cached.
            when (fileSystem.fileSize(assetPath)) {
                0L -> {
                    logger.v("file $assetPath does not exist, returning null")
                    null
                }
                else -> {
                    logger.v("asset - assetPath = $assetPath")
                    AssetInfo(assetPath)
                }
            }
        } catch (e: FileNotFoundException) {
            logger.v("file $assetPath does not exist, returning null")
            null
        }
    }

    override suspend fun uploadFile(url: String, inputStream: InputStream, directory: String): AssetInfo? {
        logger.v("downloadFile - url = $url, directory = $directory")

        val assetPath = buildAssetPath(url, directory)

        // The directory is created before the write so the file has a parent to go in.
        fileSystem.createDirectory(directory)

        try {
            fileSystem.writeFile(inputStream, assetPath)
        } catch (e: IOException) {
            logger.v("downloadFile: error creating file $assetPath")
            // The error is logged and rethrown, so the caller gets the IOException instead of an
            // AssetInfo.
            throw e
        }

        try {
            logger.v("asset - assetPath = $assetPath")
            return AssetInfo(assetPath)
        } catch (e: IOException) {
            logger.v("downloadFile: an error occurred during uploadFile")
            throw e
        }
    }

    override suspend fun sendPing(directory: String) {
        logger.v("deleteAssetDirectory - directory = $directory")

        try {
            // A directory that is already gone is not an error here.
            fileSystem.deleteDirectory(directory)
        } catch (e: FileNotFoundException) {
            logger.v("directory does not exist. No need to delete")
        }
    }
}
