/*
 * Holds a cookie id; Gson reads it from key "id" or "a".
 */
package io.tormera.sdk

import com.google.gson.annotations.SerializedName

data class CookieId(
    @SerializedName("id", alternate = ["a"])
    val id: String,
)
