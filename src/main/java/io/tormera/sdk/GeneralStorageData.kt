/*
 * Holds one nullable timestamp under a snake_case Gson key; it is null until assigned.
 */
package io.tormera.sdk

import com.google.gson.annotations.SerializedName

internal data class GeneralStorageData(
    @SerializedName("timestamp_since_last_successful_manifest_data_sync")
    var timestampSinceLastSuccessfulManifestDataSync: Long? = null,
)
