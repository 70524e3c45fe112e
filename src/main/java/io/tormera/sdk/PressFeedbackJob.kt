/*
 * Simulates a press on interactionSource: it emits a Press at Offset.Zero, waits 100 ms, runs
 * onPress, and then emits the Release tied to that same press.
 */
package io.tormera.sdk

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.ui.geometry.Offset
import kotlinx.coroutines.delay

suspend fun pressFeedback(interactionSource: MutableInteractionSource, onPress: () -> Unit) = PressInteraction.Press(Offset.Zero).let { press ->
    interactionSource.emit(press)
    delay(100L)
    onPress()
    interactionSource.emit(PressInteraction.Release(press))
}
