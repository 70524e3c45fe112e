package io.tormera.sdk

import android.content.Context
import androidx.compose.ui.graphics.ImageBitmap

internal interface ImageSource {
    val key: String
    val url: String?

    val lightUrlFactory: (Context) -> String?
    val darkUrlFactory: (Context) -> String?

    val title: String?

    val description: String?

    fun loadDefaultImage(imageLoader: ImageLoader): ImageBitmap? {
        // Yields null when url is null and when the image is not in the local cache.
        return this.url?.let {
            imageLoader.instantLoad(it).result.getOrNull() as? ImageBitmap
        }
    }
}
