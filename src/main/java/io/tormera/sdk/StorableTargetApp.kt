package io.tormera.sdk

/**
 * Internal model class for storing target app data.
 */
internal data class StorableTargetApp(
    val storeId: String,
    val iconUrl: String?,
    val storeName: String?,
)
