/*
 * Adapts onAction into a (ButtonScope, Offset, IntSize) callback that ignores offset and size and
 * forwards the scope only while enabled is true.
 */
package io.tormera.sdk.open.claimReward

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.IntSize
import io.tormera.sdk.ButtonScope

class ActionHandler(
    private val enabled: Boolean,
    private val onAction: (ButtonScope) -> Unit
) : (ButtonScope, Offset, IntSize) -> Unit {
    override fun invoke(action: ButtonScope, offset: Offset, size: IntSize) {
        if (enabled) {
            onAction(action)
        }
    }
}
