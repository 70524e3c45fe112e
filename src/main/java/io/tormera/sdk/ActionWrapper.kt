/*
 * Wraps a no-argument lambda so it can be passed as a function object.
 */
package io.tormera.sdk

internal class ActionWrapper(
    private val action: () -> Unit
) : () -> Unit {
    override fun invoke() {
        action()
    }
}
