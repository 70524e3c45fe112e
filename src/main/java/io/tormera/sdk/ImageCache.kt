package io.tormera.sdk

import android.graphics.BitmapFactory
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The ads' images on disk, one file per image URL (its last segment, under "images"), decoded for
 * Compose. decodeFile reads the cached copy only.
 */
internal class ImageCache(
    private val fileSystem: FileSystem,
    private val logger: Logger,
) : ImageDecoder {
    private fun pathOf(url: String) = "$DIRECTORY/${url.substringBefore('?').split('/').last()}"

    override fun decodeFile(path: String): ImageBitmap {
        val file = File(fileSystem.rootPath, pathOf(path))
        if (!file.isFile) throw FileNotFoundException(file.path)
        return BitmapFactory.decodeFile(file.path)?.asImageBitmap() ?: throw IOException("Cannot decode ${file.path}")
    }

    override suspend fun decodeStream(inputStream: InputStream, name: String): ImageBitmap = withContext(Dispatchers.IO) {
        logger.d("decodeStream - $name")
        fileSystem.writeFile(inputStream, pathOf(name))
        decodeFile(name)
    }

    /** Drops the cached copy of url's image (a missing one is no error). */
    override suspend fun cacheImage(url: String) {
        withContext(Dispatchers.IO) { File(fileSystem.rootPath, pathOf(url)).delete() }
    }

    companion object {
        const val DIRECTORY = "images"
    }
}
