/*
 * Callback that clears the owner's busy flag by setting it false.
 */
package io.tormera.sdk

internal class ResetLoadingFlagAction(private val owner: FetchCoordinator) : () -> Unit {
    override fun invoke() {
        owner.busy.set(false)
    }
}
