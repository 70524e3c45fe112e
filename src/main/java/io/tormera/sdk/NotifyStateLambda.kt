package io.tormera.sdk

/**
 * Custom functional interface implementation for notifying state changes.
 * Executes a callback function with the current image source and processes any pending action.
 *
 * @property callback The function to execute with the image source.
 * @property manager The reference to the [ClaimRewardScreen] to access current state and pending actions.
 */
internal class NotifyStateLambda(
    private val callback: (ImageSource) -> Unit,
    private val manager: ClaimRewardScreen,
) {
    /**
     * The callback sees imageSource before any pending action runs; a null pendingAction is
     * skipped.
     */
    suspend operator fun invoke() {
        // Execute the callback with the current image source
        callback(manager.imageSource)

        // If there is a pending action, execute it
        manager.pendingAction?.execute()
    }
}
