/*
 * Gson models for an ad's configuration: a required cpi value and an optional block of playback
 * and skip settings.
 */
package io.tormera.sdk

import com.google.gson.annotations.SerializedName

internal data class AdConfigDTO(
    @SerializedName("cpi")
    val cpi: Double,
    @SerializedName("config")
    val config: ConfigDTO?,
) {
    /**
     * All settings are nullable, so a key missing from the JSON reads as null.
     */
    data class ConfigDTO(
        @SerializedName("skip_enabled")
        var skipEnabled: Boolean? = null,
        @SerializedName("skip_countdown")
        var skipCountdown : Int? = null,
        @SerializedName("skip_delay")
        var skipDelay: Int? = null,
        @SerializedName("prompt_playback")
        var promptPlayback: Boolean? = null,
        @SerializedName("prompt_dismiss")
        var promptDismiss: Boolean? = null,
        @SerializedName("audio_muted")
        var audioMuted: Boolean? = null,
    )
}
