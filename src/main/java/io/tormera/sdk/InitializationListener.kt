package io.tormera.sdk

/**
 * The host's initialize callback: onInitialized on success (again at once when already
 * initialized), onInitializationFailed with the InitError otherwise. Called on Main.
 */
interface InitializationListener {
    fun onInitialized()

    fun onInitializationFailed(error: InitError)
}
