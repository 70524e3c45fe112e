/*
 * Holds one id string, read from and written to the JSON key "id" by Gson.
 */
package io.tormera.sdk

import com.google.gson.annotations.SerializedName

internal data class AdjustId(
    @SerializedName("id")
    val id: String
)
