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
) {
    data class SessionConfig(@SerializedName("session_timeout") val sessionTimeout: Int? = null)

    data class ProductConfig(@SerializedName("tracker") val trackerConfig: TrackerConfig? = null)
}

internal typealias ManifestDTO = GameManifest
