/*
 * Gson model for a cached game manifest with its expiry time. Each field also accepts a short
 * alternate JSON key.
 */
package io.tormera.sdk

import com.google.gson.annotations.SerializedName
import java.util.Date

internal data class ManifestConfig(
    @SerializedName(value = "expire_at", alternate = ["a"]) private val expireAt: Date,
    @SerializedName(value = "manifest", alternate = ["b"]) val manifest: GameManifest
)
