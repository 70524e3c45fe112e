/*
 * Holds an ad's settings as parsed by Gson: cost per install, optional skip and prompt blocks, and
 * whether audio starts muted. Each property is read from its full JSON key or, as an alternate, a
 * single letter.
 */
package io.tormera.sdk

import com.google.gson.annotations.SerializedName

data class AdvertisingConfig(
    @SerializedName(value = "cpi", alternate = ["a"]) val cpi: Double,
    @SerializedName(value = "skip", alternate = ["b"]) val skip: Skip?,
    @SerializedName(value = "prompt", alternate = ["c"]) val prompt: Prompt?,
    @SerializedName(value = "audioMuted", alternate = ["d"]) val audioMuted: Boolean,
) {
    data class Prompt(
        @SerializedName(value = "playback", alternate = ["a"]) val playback: Boolean,
        @SerializedName(value = "dismiss", alternate = ["b"]) val dismiss: Boolean,
    ) {
        companion object
    }

    data class Skip(
        @SerializedName(value = "countdown", alternate = ["a"]) val countdown: Int,
        @SerializedName(value = "delay", alternate = ["b"]) val delay: Int,
    ) {
        companion object
    }

    /** The ad's rank among others (PriorityComparator, AdSelector): its cost per install. */
    val priority: Double get() = cpi

    /**
     * Returns cpi just as priority does, so scoring and ranking order ads the same way.
     */
    fun score(): Double = cpi

    companion object
}
