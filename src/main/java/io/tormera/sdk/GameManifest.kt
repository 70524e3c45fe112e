package io.tormera.sdk

import com.google.gson.annotations.SerializedName

/**
 * The backend's manifest as stored with the session: its config, the analytics settings and the
 * product's tracker config. Every field may be missing from the JSON.
 */
internal data class GameManifest(
    @SerializedName("config") val config: SessionConfig = SessionConfig(),
    @SerializedName("analytics") val analytics: MetaDto? = null,
    @SerializedName("product") val product: ProductConfig? = null,
    @SerializedName("configuration") val configuration: Configuration = Configuration(),
    @SerializedName("ads") val ads: List<AdDto>? = null,
) {
    /** The analytics settings (claim_reward_storing_enabled and the rest) also read as settings. */
    val settings: MetaDto get() = analytics ?: MetaDto()

    /** Cache limits and the ad options an ad without its own config gets, each under "global". */
    data class Configuration(
        @SerializedName("limits") val limits: ConfigTypesDTO<CacheConfigDTO> = ConfigTypesDTO(),
        @SerializedName("ad_options") val adOptions: ConfigTypesDTO<AdConfigDTO.ConfigDTO> = ConfigTypesDTO(),
    )

    data class SessionConfig(@SerializedName("session_timeout") val sessionTimeout: Int? = null)

    data class ProductConfig(@SerializedName("tracker") val trackerConfig: TrackerConfig? = null)
}

internal typealias ManifestDTO = GameManifest
