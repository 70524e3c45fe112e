package io.tormera.sdk

import android.content.Context
import java.io.File
import java.io.FileNotFoundException
import java.io.InputStream

/**
 * The SDK's files under the app's files directory: paths given to its members are relative to
 * rootPath ("<dir>/<name>").
 */
internal class FileSystem(context: Context, private val logger: Logger) {
    val rootPath: String = File(context.filesDir, "tormera").absolutePath

    private fun file(path: String) = File(rootPath, path)

    /** Size in bytes; a missing file throws FileNotFoundException. */
    fun fileSize(path: String): Long {
        val file = file(path)
        if (!file.isFile) throw FileNotFoundException(file.path)
        return file.length()
    }

    fun createDirectory(path: String) {
        file(path).mkdirs()
    }

    /** Writes the whole stream to path (replacing it) and closes the stream. */
    fun writeFile(inputStream: InputStream, path: String) {
        val target = file(path)
        target.parentFile?.mkdirs()
        inputStream.use { input -> target.outputStream().use { input.copyTo(it) } }
        logger.v("writeFile - $path, ${target.length()} bytes")
    }

    /** Deletes the directory and its content; a missing one throws FileNotFoundException. */
    fun deleteDirectory(path: String) {
        val dir = file(path)
        if (!dir.exists()) throw FileNotFoundException(dir.path)
        dir.deleteRecursively()
    }
}
