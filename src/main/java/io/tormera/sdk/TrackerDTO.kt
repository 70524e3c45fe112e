/*
 * Holds an ad's lists of strings, one list per tracking-event key, as filled by Gson from JSON.
 * Each serialized name maps to a private nullable list that stays null when its key is absent.
 * Each getter hands back that field's own list object. equals, hashCode and toString all cover the
 * same ten lists, which keeps equals and hashCode consistent.
 */
package io.tormera.sdk

import com.google.gson.annotations.SerializedName

internal class TrackerDTO {

    /**
     * Gson writes these private vars through reflection, so they need no setters; an empty JSON
     * array yields an empty list rather than null.
     */
    @SerializedName("impression")
    private var impression: ArrayList<String>? = null

    @SerializedName("reward_click")
    private var rewardClick: ArrayList<String>? = null

    @SerializedName("reward_impression")
    private var rewardImpression: ArrayList<String>? = null

    @SerializedName("skip")
    private var skip: ArrayList<String>? = null

    @SerializedName("ad_reward")
    private var adReward: ArrayList<String>? = null

    @SerializedName("video_start")
    private var videoStart: ArrayList<String>? = null

    @SerializedName("video_1st_quartile")
    private var video1stQuartile: ArrayList<String>? = null

    @SerializedName("video_midpoint")
    private var videoMidpoint: ArrayList<String>? = null

    @SerializedName("video_3rd_quartile")
    private var video3rdQuartile: ArrayList<String>? = null

    @SerializedName("video_end")
    private var videoEnd: ArrayList<String>? = null

    /**
     * Getters return the stored list itself, so a caller that changes it also changes what every
     * other holder sees, along with this object's equals and hashCode.
     */
    fun getAdReward(): ArrayList<String>? {
        return adReward
    }

    fun getImpression(): ArrayList<String>? {
        return impression
    }

    fun getRewardClick(): ArrayList<String>? {
        return rewardClick
    }

    fun getRewardImpression(): ArrayList<String>? {
        return rewardImpression
    }

    fun getSkip(): ArrayList<String>? {
        return skip
    }

    fun getVideo1stQuartile(): ArrayList<String>? {
        return video1stQuartile
    }

    fun getVideo3rdQuartile(): ArrayList<String>? {
        return video3rdQuartile
    }

    fun getVideoEnd(): ArrayList<String>? {
        return videoEnd
    }

    fun getVideoMidpoint(): ArrayList<String>? {
        return videoMidpoint
    }

    fun getVideoStart(): ArrayList<String>? {
        return videoStart
    }

    /**
     * Two instances are equal when every pair of lists matches element by element in order; null
     * equals only null, so an absent key and an empty array are not equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TrackerDTO) return false

        if (impression != other.impression) return false
        if (rewardClick != other.rewardClick) return false
        if (rewardImpression != other.rewardImpression) return false
        if (skip != other.skip) return false
        if (adReward != other.adReward) return false
        if (videoStart != other.videoStart) return false
        if (video1stQuartile != other.video1stQuartile) return false
        if (videoMidpoint != other.videoMidpoint) return false
        if (video3rdQuartile != other.video3rdQuartile) return false
        if (videoEnd != other.videoEnd) return false

        return true
    }

    /**
     * Folds the ten list hashes with multiplier 31, counting a null list as 0. For example, an
     * object with every list null hashes to 0. Equal lists give equal hashes, so the result agrees
     * with equals.
     */
    override fun hashCode(): Int {
        var result = impression?.hashCode() ?: 0
        result = 31 * result + (rewardClick?.hashCode() ?: 0)
        result = 31 * result + (rewardImpression?.hashCode() ?: 0)
        result = 31 * result + (skip?.hashCode() ?: 0)
        result = 31 * result + (adReward?.hashCode() ?: 0)
        result = 31 * result + (videoStart?.hashCode() ?: 0)
        result = 31 * result + (video1stQuartile?.hashCode() ?: 0)
        result = 31 * result + (videoMidpoint?.hashCode() ?: 0)
        result = 31 * result + (video3rdQuartile?.hashCode() ?: 0)
        result = 31 * result + (videoEnd?.hashCode() ?: 0)
        return result
    }

    /**
     * Prints every list in declaration order, with absent lists shown as null.
     */
    override fun toString(): String {
        return "TrackerDTO(" +
                "impression=$impression" +
                ", rewardClick=$rewardClick" +
                ", rewardImpression=$rewardImpression" +
                ", skip=$skip" +
                ", adReward=$adReward" +
                ", videoStart=$videoStart" +
                ", video1stQuartile=$video1stQuartile" +
                ", videoMidpoint=$videoMidpoint" +
                ", video3rdQuartile=$video3rdQuartile" +
                ", videoEnd=$videoEnd" +
                ')'
    }
}
