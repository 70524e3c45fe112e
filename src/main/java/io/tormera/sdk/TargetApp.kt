/*
 * Describes a store app by id, name and optional icon URL, and Gson also accepts single-letter
 * alternate keys when reading.
 */
package io.tormera.sdk

import com.google.gson.annotations.SerializedName

data class TargetApp(
    @SerializedName(value = "storeId", alternate = ["a"])
    val storeId: String,

    @SerializedName(value = "storeName", alternate = ["b"])
    val storeName: String,

    @SerializedName(value = "iconUrl", alternate = ["c"])
    val iconUrl: String?
) {
    companion object
}
