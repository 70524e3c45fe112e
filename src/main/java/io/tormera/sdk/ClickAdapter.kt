/*
 * Turns a gesture callback into a no-argument callback that always reports a tap.
 */
package io.tormera.sdk

internal class ClickAdapter(private val action: (GestureType) -> Unit) : () -> Unit {
    override fun invoke() {
        action.invoke(GestureType.TAP)
    }
}
