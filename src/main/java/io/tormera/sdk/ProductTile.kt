package io.tormera.sdk

import androidx.compose.ui.graphics.ImageBitmap

/**
 * Not a data class, so tiles are compared by identity, not by field values.
 */
internal class ProductTile(
    val featured: Boolean,
    val icon: ImageBitmap?,
    val position: Int,
    val product: AdViewFactory,
)

/** The view model's name for the tile it builds (claim available, image, unclaimed count, product). */
internal typealias AdState = ProductTile
