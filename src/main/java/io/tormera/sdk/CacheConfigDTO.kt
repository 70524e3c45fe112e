/*
 * Gson-mapped cache settings keyed by snake_case JSON names. A key absent from the JSON leaves its
 * field null, and only maxAds can be read outside the class.
 */
package io.tormera.sdk

import com.google.gson.annotations.SerializedName

data class CacheConfigDTO(
    @SerializedName("max_ads") val maxAds: Int? = null,
    @SerializedName("max_size") private val maxSize: Int? = null,
    @SerializedName("delay_session_start") private val delaySessionStart: Int? = null,
    @SerializedName("force_fill") private val forceFill: Boolean? = null,
    @SerializedName("force_refresh") private val forceRefresh: Boolean? = null,
    @SerializedName("cellular_enabled") private val cellularEnabled: Boolean? = null,
)
