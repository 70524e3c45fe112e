/*
 * Wraps one id string, which Gson reads from the JSON key "id".
 */
package io.tormera.sdk

import com.google.gson.annotations.SerializedName

internal data class AppsFlyerId(
    @SerializedName("id") val id: String
)
