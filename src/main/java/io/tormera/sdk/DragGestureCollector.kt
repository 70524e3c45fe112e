/*
 * Turns Compose drag callbacks into one classified gesture per drag. Start resets the shared
 * state, each move adds to it, and end classifies the drag and reports it. The three MutableState
 * holders are passed in, so the caller owns them and can read them between callbacks.
 */
package io.tormera.sdk

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.IntSize
import kotlin.math.hypot

/**
 * Tracks drag gestures and reports each finished one as a tap, long press or swipe [ButtonScope],
 * together with the last pointer offset and the size of the input area.
 */
internal class DragGestureCollector(
    private val dragDistance: MutableState<Float>,
    private val dragOffset: MutableState<Offset>,
    private val dragStartTime: MutableState<Long>,
    private val onDrag: (ButtonScope, Offset, IntSize) -> Unit,
) {
    suspend fun collect(scope: PointerInputScope) {
        scope.detectDragGestures(
            onDragStart = { offset ->
                dragDistance.value = 0f
                dragOffset.value = offset
                dragStartTime.value = System.currentTimeMillis()
            },
            onDragEnd = {
                val isLongDrag = System.currentTimeMillis() - dragStartTime.value > 200
                val gesture = when {
                    // Distance is the summed path length of every move, not net displacement, so
                    // back-and-forth motion totalling over 100 pixels also counts as a swipe.
                    // Swipe wins over long press, so a drag of 150 px lasting 500 ms is reported
                    // as a swipe.
                    dragDistance.value > 100 -> ButtonScope.SWIPE
                    isLongDrag -> ButtonScope.LONG_PRESS
                    else -> ButtonScope.TAP
                }
                onDrag(gesture, dragOffset.getDragOffset(), scope.size)
            },
            onDrag = { _, dragAmount ->
                dragDistance.value += hypot(dragAmount.x.toDouble(), dragAmount.y.toDouble()).toFloat()
                dragOffset.value = Offset(dragAmount.x + dragOffset.getDragOffset().x, dragAmount.y + dragOffset.getDragOffset().y)
            }
        )
    }
}
