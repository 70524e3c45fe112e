package io.tormera.sdk

/**
 * Drops what the cache holds for ads nothing needs any more: each ad's asset directory (named by
 * the ad id), its image and its preloaded app sheet. An ad is still needed while it is an active
 * campaign or, when rewards are stored (claimRewardStoringEnabled), the ad of an unclaimed reward.
 */
internal class DefaultAdAssetCacheCleaner(
    private val configProvider: ConfigProvider,
    private val cache: HttpUploader,
    private val imageCache: ImageDecoder,
    private val campaignDao: CampaignDao,
    private val eventDao: EventDao,
    private val appSheet: AdViewController,
    private val logger: Logger,
) : AdAssetCacheCleaner {

    override suspend fun clean(ads: List<Advertising>) = drop(ads)

    /** Everything under the cache's root: assets and images alike. */
    override suspend fun cleanAll() {
        logger.d("cleanAll")
        cache.sendPing("")
    }

    /** Expired campaigns and the ads of claimed rewards. */
    override suspend fun cleanUp() = drop(campaignDao.getExpiredCampaigns() + eventDao.getEvents(true).map { it.ad })

    override suspend fun removeAssets(rewards: List<MonetizationReward>) = drop(rewards.map { it.ad })

    private suspend fun drop(ads: List<Advertising>) {
        val needed = campaignDao.getActiveCampaigns() +
            if (configProvider.isCloseAllowed) eventDao.getEvents(false).map { it.ad } else emptyList()
        val unused = ads.distinctBy { it.id }.filter { ad -> needed.none { it.id == ad.id } }
        logger.d("drop - ${unused.joinToString { it.id }}")
        if (unused.isEmpty()) return
        StringListProcessor.processAll(cache, unused.map { it.id })
        val neededImages = needed.mapNotNull { it.resolveAdvertisingId() }.toSet()
        unused.mapNotNull { it.resolveAdvertisingId() }.distinct().filter { it !in neededImages }
            .forEach { imageCache.cacheImage(it) }
        val neededApps = needed.mapNotNull { it.targetApp?.storeId }.toSet()
        appSheet.setItems(unused.mapNotNull { it.targetApp?.storeId }.distinct().filter { it !in neededApps })
    }
}
