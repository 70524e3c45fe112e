/*
 * Installs tap detection on a pointer input scope. Long presses and taps are reported to
 * gestureCallback with the touch offset and the component's size, while each press only records
 * its start time in pressTime.
 */
package io.tormera.sdk

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.IntSize

suspend fun PointerInputScope.tapGestures(
    gestureCallback: (GestureType, Offset, IntSize) -> Unit,
    pressTime: MutableState<Long>
) {
    detectTapGestures(
        onLongPress = { offset ->
            gestureCallback(GestureType.LONG_PRESS, offset, this.size)
        },
        onPress = { _ ->
            pressTime.value = System.currentTimeMillis()
        },
        onTap = { offset ->
            gestureCallback(GestureType.TAP, offset, this.size)
        }
    )
}
