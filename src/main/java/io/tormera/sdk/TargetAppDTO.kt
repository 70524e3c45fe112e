/*
 * Gson model of a target app; only the store identifier is declared non-nullable.
 */
package io.tormera.sdk

import com.google.gson.annotations.SerializedName

data class TargetAppDTO(
    @SerializedName("store_id")
    var storeId: String,

    @SerializedName("icon")
    var iconUrl: String?,

    @SerializedName("store_name")
    var storeName: String?,
)
