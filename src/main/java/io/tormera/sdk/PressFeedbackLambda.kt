/*
 * Simulates a press on the interaction source so the press indication shows, running onPressed
 * between press and release after a 100 ms hold; disabled state skips everything.
 */
package io.tormera.sdk

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import kotlinx.coroutines.delay

internal class PressFeedbackLambda(
    private val interactionSource: MutableInteractionSource,
    private val onPressed: () -> Unit,
    private val enabledState: MutableState<Boolean>,
) {
    suspend operator fun invoke() {
        if (!enabledState.value) {
            return
        }

        val press = PressInteraction.Press(Offset.Zero)
        interactionSource.emit(press)
        delay(100)
        onPressed()
        // Releasing the same Press instance ends the indication started above.
        interactionSource.emit(PressInteraction.Release(press))
    }
}
