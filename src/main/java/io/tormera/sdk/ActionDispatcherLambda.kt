/*
 * Adapts a callback that takes only the action to a three-argument function type, forwarding the
 * action and ignoring the offset and size.
 */
package io.tormera.sdk

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.IntSize

internal class ActionDispatcherLambda(
    private val onAction: (ButtonScope) -> Unit
) : (ButtonScope, Offset, IntSize) -> Unit {

    override fun invoke(action: ButtonScope, offset: Offset, size: IntSize) {
        onAction(action)
    }
}
