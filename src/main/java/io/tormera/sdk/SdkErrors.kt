package io.tormera.sdk

import java.io.IOException

/** Asset sync failures (AssetSyncException), beside the manifest fetch failures of SdkError. */
internal typealias SdkFailure = AssetSyncException

internal enum class FailureReason(val message: String) {
    DATA_SERIALIZATION_FAILED("Data serialization failed"),
}

/** A request that failed on the way (no answer): the only failure that is retried. */
internal class NetworkException(message: String, cause: Throwable? = null) : SdkException(message) {
    init { cause?.let { initCause(it) } }
}

internal class AssetSyncException(val errorType: ErrorType, message: String?) : Exception(message) {
    enum class ErrorType {
        ASSETS_FAILED_TO_LOAD;

        val value: String = EnumNameFormatter.format(name)
    }
}

internal fun toAssetSyncException(e: Throwable): AssetSyncException =
    e as? AssetSyncException ?: AssetSyncException(AssetSyncException.ErrorType.ASSETS_FAILED_TO_LOAD, e.message)

internal class BillingException(message: String) : IOException(message)
