/*
 * Layout callback that turns a composable's position and size in root coordinates into a Rect. It
 * passes that Rect, with the fixed target rect, through FullscreenUIManager.adjustRect and hands
 * the result to the callback.
 */
package io.tormera.sdk

import android.content.Context
import android.graphics.Rect
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.positionInRoot

internal class BoundsChangedCallback(
    private val callback: (Rect) -> Unit,
    private val helper: FullscreenUIManager,
    private val context: Context,
    private val targetRect: Rect
) : (LayoutCoordinates) -> Unit {
    override fun invoke(coordinates: LayoutCoordinates) {
        // The position is truncated to whole pixels with toInt, while width and height are already
        // integers.
        callback(
            helper.adjustRect(
                context = context,
                targetRect = targetRect,
                allowedRect = Rect(
                    coordinates.positionInRoot().x.toInt(),
                    coordinates.positionInRoot().y.toInt(),
                    coordinates.positionInRoot().x.toInt() + coordinates.size.width,
                    coordinates.positionInRoot().y.toInt() + coordinates.size.height
                )
            )
        )
    }
}
