package io.tormera.sdk

import com.google.gson.annotations.SerializedName

/**
 * One ad of the manifest, slot for slot the stored Advertising (AdManifestSynchronizer.buildAd):
 * the creative's source URLs, tracker lists, config, auction, and either a target app or an in-app
 * purchase. Keys absent from the JSON stay null.
 */
internal data class AdDto(
    @SerializedName("id") val id: String,
    @SerializedName("type") val type: String? = null,
    @SerializedName("content_type") val name: String? = null,
    @SerializedName("duration") val priority: Int? = null,
    @SerializedName("campaign_id") val campaignId: String? = null,
    @SerializedName("source") val urls: SourceDTO? = null,
    @SerializedName("target_app") val video: TargetAppDTO? = null,
    @SerializedName("in_app_purchase") val playable: InAppPurchaseDTO? = null,
    @SerializedName("config") val settings: AdConfigDTO? = null,
    @SerializedName("tracker") val tracking: TrackerDTO? = null,
    @SerializedName("auction") val reward: AuctionDTO? = null,
) {
    /** The creative's URL by quality; a missing one falls back to the first present. */
    data class SourceDTO(
        @SerializedName("high") val primary: String? = null,
        @SerializedName("med") val secondary: String? = null,
        @SerializedName("low") val fallback: String? = null,
    )
}
