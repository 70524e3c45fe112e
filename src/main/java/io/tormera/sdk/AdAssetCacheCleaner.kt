package io.tormera.sdk

/** Removes cached ad assets and images: of given ads, of given offline rewards' ads, or all. */
internal interface AdAssetCacheCleaner {
    suspend fun clean(ads: List<Advertising>)

    suspend fun cleanAll()

    suspend fun cleanUp()

    suspend fun removeAssets(rewards: List<MonetizationReward>)
}
