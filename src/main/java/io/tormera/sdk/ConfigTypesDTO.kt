/*
 * A Gson wrapper holding an optional value under the global key.
 */
package io.tormera.sdk

import com.google.gson.annotations.SerializedName

internal data class ConfigTypesDTO<T : Any>(
    @SerializedName("global")
    val global: T? = null
)
