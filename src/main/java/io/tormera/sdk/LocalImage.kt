package io.tormera.sdk

/**
 * Represents the outcome of a local image validation or processing attempt.
 * It links a specific asset path (source) with its resulting data or an error state.
 *
 * @property source The file path or identifier of the local image asset.
 * @property result The wrapper containing either the successfully loaded value or a [Throwable].
 */
internal data class LocalImage(val source: String, val result: Result<Any?>)
