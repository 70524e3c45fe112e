package io.tormera.sdk

class ResetLoadingFlagAction(private val owner: FetchCoordinator) : () -> Unit {
    override fun invoke() {
        // Only clears the busy flag, so calling it repeatedly has the same effect as calling it
        // once.
        owner.busy.set(false)
    }
}
