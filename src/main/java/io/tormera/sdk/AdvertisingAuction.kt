/*
 * Gson model of an ad auction's bid CPI, bid CPM and platform; each field also parses from a
 * one-letter alternate key.
 */
package io.tormera.sdk

import com.google.gson.annotations.SerializedName

data class AdvertisingAuction(
    @SerializedName(alternate = ["a"], value = "bidCpi")
    val bidCpi: Double,
    @SerializedName(alternate = ["b"], value = "bidCpm")
    val bidCpm: Int,
    @SerializedName(alternate = ["c"], value = "platform")
    val platform: String,
) {
    companion object
}
