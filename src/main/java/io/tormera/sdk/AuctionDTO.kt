/*
 * Gson-mapped auction bid record whose fields all become null when their JSON keys are absent.
 */
package io.tormera.sdk

import com.google.gson.annotations.SerializedName

data class AuctionDTO(
    @SerializedName("bid_cpi") val bidCpi: Double?,
    @SerializedName("bid_cpm") val bidCpm: Int?,
    @SerializedName("platform") val platform: String?
)
