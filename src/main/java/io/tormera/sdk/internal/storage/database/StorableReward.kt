package io.tormera.sdk.internal.storage.database

/**
 * One offline reward: a row of table StorableReward. `ad` holds the Advertising as JSON (TormeraSdk.gson);
 * adType, installClickSource and the two tracked flags are the columns the migrations added.
 */
data class StorableReward(
    @JvmField val id: String,
    @JvmField val ad: String,
    @JvmField val didHide: Boolean,
    @JvmField val timestamp: Long,
    @JvmField val adType: String,
    @JvmField val installClickSource: String?,
    @JvmField val wasInstallOpportunityTracked: Boolean,
    @JvmField val wasInstallClickTracked: Boolean,
)
