/*
 * Holds a list of strings for each ad and video playback event, read and written with Gson.
 */
package io.tormera.sdk

import com.google.gson.annotations.SerializedName

/**
 * When Gson parses, each property accepts its full name or the single letter given in alternate.
 * When Gson writes, it always uses the full name. A missing key leaves the non-null list unset.
 */
internal data class AdvertisingTracker(
    @SerializedName(value = "impression", alternate = arrayOf("a")) val impression: List<String>,
    @SerializedName(value = "rewardClick", alternate = arrayOf("b")) val rewardClick: List<String>,
    @SerializedName(value = "rewardImpression", alternate = arrayOf("c")) val rewardImpression: List<String>,
    @SerializedName(value = "skip", alternate = arrayOf("d")) val skip: List<String>,
    @SerializedName(value = "adReward", alternate = arrayOf("e")) val adReward: List<String>,
    @SerializedName(value = "videoStart", alternate = arrayOf("f")) val videoStart: List<String>,
    @SerializedName(value = "video1stQuartile", alternate = arrayOf("g")) val video1stQuartile: List<String>,
    @SerializedName(value = "videoMidpoint", alternate = arrayOf("h")) val videoMidpoint: List<String>,
    @SerializedName(value = "video3rdQuartile", alternate = arrayOf("i")) val video3rdQuartile: List<String>,
    @SerializedName(value = "videoEnd", alternate = arrayOf("j")) val videoEnd: List<String>,
) {
    /**
     * Declared empty, so the type has a companion object that extension members can target.
     */
    companion object
}
