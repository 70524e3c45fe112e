/*
 * Callback that stores each reported Rect in a Compose MutableState, so readers of that state are
 * notified.
 */
package io.tormera.sdk

import android.graphics.Rect

import androidx.compose.runtime.MutableState

internal class BoundsUpdater(private val boundsState: MutableState<Rect>) : (Rect) -> Unit {
    override fun invoke(rect: Rect) {
        boundsState.value = rect
    }
}
