/*
 * Turns an initialisation failure into an InitError and passes it to the listener. An SdkError of
 * type API_KEY_MISMATCH maps to INVALID_API_KEY_FOR_BUNDLE_ID. Every other SdkError type, and any
 * AssetSyncException, maps to INTERNAL_ERROR. Any other throwable is formatted by NameFormatter.
 */
package io.tormera.sdk

internal class InitErrorReporter(
    private val error: Throwable,
    private val listener: InitializationListener,
) {
    fun report() {
        val initError =
            when (error) {
                is SdkError ->
                    InitError(
                        if (error.type == SdkError.ErrorType.API_KEY_MISMATCH) {
                            InitError.Type.INVALID_API_KEY_FOR_BUNDLE_ID
                        } else {
                            InitError.Type.INTERNAL_ERROR
                        },
                    )

                is AssetSyncException -> InitError(InitError.Type.INTERNAL_ERROR)
                else -> NameFormatter.format(error)
            }
        listener.onInitializationFailed(initError)
    }
}
