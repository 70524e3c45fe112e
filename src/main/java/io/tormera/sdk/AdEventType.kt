package io.tormera.sdk

/**
 * Represents specific milestones or user interactions during an ad's lifecycle
 * used for analytics and reward verification.
 *
 * @property toLowerName Returns the enum name in lowercase.
 */
internal enum class AdEventType {
    /**
     * toLowerName lowercases these names, e.g. VIDEO_1ST_QUARTILE becomes video_1st_quartile.
     */
    IMPRESSION,
    REWARD_CLICK,
    REWARD_IMPRESSION,
    SKIP,
    AD_REWARD,
    VIDEO_START,
    VIDEO_1ST_QUARTILE,
    VIDEO_MIDPOINT,
    VIDEO_3RD_QUARTILE,
    VIDEO_END,
    ;

    /**
     * Returns the enum name in lowercase.
     */
    val toLowerName: String
        get() = name.lowercase()
}
