/*
 * Keeps stored ad campaigns in step with a game manifest fetched over the network, and reports
 * each stage to analytics. initialise and syncManifest both fetch through fetchManifest, which
 * turns every fetch failure into an SdkError, then hand the result to processManifest, which
 * updates cached state, may wipe the ad cache, syncs assets, stores the manifest, resets the flag
 * store and records success. syncAssets builds Ad objects with buildAd, caps and preloads them,
 * filters them, passes them to the view controller and storage, and flags stored ads missing from
 * the capped list as outdated. Each stopwatch is started just before the stage it times, so a
 * failure event carries the wall time of the stage that failed.
 */
package io.tormera.sdk

import android.content.Context
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.net.MalformedURLException

/**
 * Every collaborator is injected; ioDispatcher is used only for the background refresh launched by
 * initialise.
 */
internal class AdManifestSynchronizer(
    private val context: Context,
    private val service: ManifestFetcher,
    private val repository: AdRepository,
    private val generalStorage: GeneralStorageHolder,
    private val manifestStorage: ManifestStorageHolder,
    private val manifestCacheUpdater: ManifestCacheUpdater,
    private val bannerStorage: FlagStore,
    private val adAssetCacheCleaner: AdAssetCacheCleaner,
    private val appSheet: AdViewController,
    private val assetLoader: AdPreloader,
    private val dataLoader: CampaignFilter,
    private val logger: Logger,
    private val ioDispatcher: CoroutineDispatcher,
) {

    @Throws(SdkError::class, AssetSyncException::class)
    suspend fun initialise(onFinished: () -> Unit) {
        // A var because the background coroutine switches it to ASYNCHRONOUS_INITIALISATION; the
        // synchronous sync above has already used the SYNCHRONOUS value by then.
        var trigger = EventPayload.SYNCHRONOUS_INITIALISATION
        // Times the network fetch, while fullSyncStopwatch times processing of the synchronous
        // path.
        val stopwatch = Stopwatch()
        val fullSyncStopwatch = Stopwatch()
        val manifest = manifestStorage.manifestStorage?.manifest
        if (manifest != null) {
            // A cached manifest is used right away; a fresh one is fetched in the background.
            // The cached-sync error is held instead of thrown so the background refresh below
            // still gets launched.
            var syncError: Exception? = null
            try {
                // Expired campaigns are removed before the cached manifest is synced; the
                // fetch-only path never does this.
                deleteUnusedAssets()
                fullSyncStopwatch.startTime = System.currentTimeMillis()
                syncAssets(manifest)
                // The cached path stops here, so it does not re-store the manifest or reset the
                // flag store as processManifest does.
                reportAdsSynced(trigger, fullSyncStopwatch)
            } catch (e: Exception) {
                logger.d("SDK", "initialise - update ads error = " + e.message, null)
                repository.analytics.track(
                    manifestDataSyncFailedEvent(
                        trigger = trigger,
                        error = toAssetSyncException(e),
                        wallTimeMillis = fullSyncStopwatch.elapsedMillis(),
                    ),
                )
                syncError = e
            }
            // A new scope with no parent job, so the refresh runs on after initialise returns or
            // throws.
            CoroutineScope(ioDispatcher).launch {
                val asyncSyncStopwatch = Stopwatch()
                trigger =
                    EventPayload.ASYNCHRONOUS_INITIALISATION
                try {
                    stopwatch.startTime = System.currentTimeMillis()
                    // The cached manifest becomes oldManifest, so a change in
                    // claimRewardStoringEnabled between cache and server still triggers cleanup.
                    val fetchedManifest = fetchManifest(trigger, stopwatch)
                    asyncSyncStopwatch.startTime = System.currentTimeMillis()
                    processManifest(
                        manifest,
                        fetchedManifest,
                        trigger,
                        asyncSyncStopwatch,
                    )
                } catch (e: SdkError) {
                    repository.analytics.track(
                        manifestFetchFailedEvent(
                            trigger = trigger,
                            error = e,
                            wallTimeMillis = stopwatch.elapsedMillis(),
                        ),
                    )
                } catch (e: Exception) {
                    repository.analytics.track(
                        manifestDataSyncFailedEvent(
                            trigger = trigger,
                            error = toAssetSyncException(e),
                            wallTimeMillis = asyncSyncStopwatch.elapsedMillis(),
                        ),
                    )
                } finally {
                    onFinished()
                }
            }
            // Thrown only after the launch, so a failed cached sync still gets a background
            // refresh.
            if (syncError != null) throw syncError
        } else {
            // With no cached manifest the caller waits for the fetch; failures are tracked,
            // rethrown, and onFinished still runs first.
            try {
                stopwatch.startTime = System.currentTimeMillis()
                val fetchedManifest = fetchManifest(trigger, stopwatch)
                fullSyncStopwatch.startTime = System.currentTimeMillis()
                processManifest(null, fetchedManifest, trigger, fullSyncStopwatch)
            } catch (e: SdkError) {
                repository.analytics.track(
                    manifestFetchFailedEvent(
                        trigger = trigger,
                        error = e,
                        wallTimeMillis = stopwatch.elapsedMillis(),
                    ),
                )
                throw e
            } catch (e: Exception) {
                repository.analytics.track(
                    manifestDataSyncFailedEvent(
                        trigger = trigger,
                        error = toAssetSyncException(e),
                        wallTimeMillis = fullSyncStopwatch.elapsedMillis(),
                    ),
                )
                throw e
            } finally {
                onFinished()
            }
        }
    }

    @Throws(SdkError::class, AssetSyncException::class)
    suspend fun syncManifest(trigger: EventPayload) {
        val fetchStopwatch = Stopwatch()
        val syncStopwatch = Stopwatch()
        try {
            val cachedManifest = manifestStorage.manifestStorage?.manifest
            fetchStopwatch.startTime = System.currentTimeMillis()
            val manifest = fetchManifest(trigger, fetchStopwatch)
            syncStopwatch.startTime = System.currentTimeMillis()
            processManifest(cachedManifest, manifest, trigger, syncStopwatch)
        } catch (e: SdkError) {
            repository.analytics.track(
                manifestFetchFailedEvent(
                    trigger = trigger,
                    error = e,
                    wallTimeMillis = fetchStopwatch.elapsedMillis(),
                ),
            )
            throw e
        } catch (e: Exception) {
            repository.analytics.track(
                manifestDataSyncFailedEvent(
                    trigger = trigger,
                    error = toAssetSyncException(e),
                    wallTimeMillis = syncStopwatch.elapsedMillis(),
                ),
            )
            throw e
        }
    }

    /**
     * Campaigns leave storage before their files are cleaned; an empty list returns early so the
     * cleaner is never called with nothing.
     */
    suspend fun deleteUnusedAssets() {
        val expiredCampaigns = repository.adStorage.getExpiredCampaigns()
        logger.d("SDK", expiredCampaigns.joinToString { it.id }, null)
        if (expiredCampaigns.isEmpty()) return
        repository.adStorage.removeCampaigns(expiredCampaigns)
        adAssetCacheCleaner.clean(expiredCampaigns)
    }

    /**
     * Called only after a sync succeeds; it also moves the stored last-success timestamp forward.
     */
    private suspend fun reportAdsSynced(trigger: EventPayload, stopwatch: Stopwatch) {
        val generalData = generalStorage.getGeneralStorage()
        val currentTimeMillis = System.currentTimeMillis()
        val timeSinceLastSuccessfulManifestDataSync = generalData.timestampSinceLastSuccessfulManifestDataSync
        // Example: last success at 1000 ms and now 61000 ms gives 60000; with no earlier success
        // the null falls back to now, giving 0.
        val timeSinceLastSuccessfulManifestDataMs = currentTimeMillis - (timeSinceLastSuccessfulManifestDataSync ?: currentTimeMillis)
        val nonOutdatedAds = repository.adStorage.getActiveCampaigns()
        repository.analytics.track(
            AnalyticsEvent(
                "manifest_data_sync_success",
                mapOf(
                    "trigger" to trigger.value,
                    "time_since_last_change" to timeSinceLastSuccessfulManifestDataMs.toString(),
                    "wall_time" to stopwatch.elapsedMillis().toString(),
                ),
                mapOf(
                    "ads" to nonOutdatedAds.map { it.id },
                    "asset_states" to nonOutdatedAds.map { if (it.asset is Advertising.Asset.Local) "loaded" else "failed" },
                    "ad_campaigns" to nonOutdatedAds.map { it.campaignId ?: "unknown" },
                ),
            ),
        )
        // Stored after the event is tracked, so the event reports the gap to the previous success,
        // not zero.
        generalData.timestampSinceLastSuccessfulManifestDataSync = currentTimeMillis
        generalStorage.setGeneralStorage(generalData)
    }

    @Throws(SdkError::class)
    suspend fun fetchManifest(trigger: EventPayload, stopwatch: Stopwatch): GameManifest {
        val manifest = try {
            service.fetchManifest(context)
        } catch (e: Exception) {
            throw when (e) {
                is MalformedURLException -> SdkError(
                    SdkError.ErrorType.MALFORMED_URL,
                    e.message,
                )
                is SdkException -> when (e) {
                    is SdkException.SimpleException -> SdkError(
                        SdkError.ErrorType.INTERNAL_NETWORK_ERROR,
                        e.message,
                    )
                    is SdkException.ReasonException -> SdkError(
                        SdkError.ErrorType.RESPONSE_SERIALIZATION,
                        e.message,
                    )
                    is NetworkException -> SdkError(
                        SdkError.ErrorType.INTERNAL_NETWORK_ERROR,
                        e.message,
                    )
                    is SdkException.CodeException -> {
                        // The status code travels as the message text; only exactly 409 maps to
                        // API_KEY_MISMATCH, any other code to UNACCEPTABLE_STATUS_CODE.
                        if (e.message == "409") {
                            SdkError(
                                SdkError.ErrorType.API_KEY_MISMATCH,
                                e.message,
                            )
                        } else {
                            SdkError(
                                SdkError.ErrorType.UNACCEPTABLE_STATUS_CODE,
                                e.message,
                            )
                        }
                    }
                }
                else -> SdkError(SdkError.ErrorType.INTERNAL_NETWORK_ERROR, e.message)
            }
        }
        // Reached only when the fetch succeeded, since every failure leaves above as
        // SdkError.
        repository.analytics.track(
            AnalyticsEvent(
                "manifest_fetch_success",
                mapOf(
                    "trigger" to trigger.value,
                    "wall_time" to stopwatch.elapsedMillis().toString(),
                ),
            ),
        )
        return manifest
    }

    @Throws(AssetSyncException::class)
    private suspend fun processManifest(
        oldManifest: GameManifest?,
        manifest: GameManifest,
        trigger: EventPayload,
        stopwatch: Stopwatch,
    ) {
        manifestCacheUpdater.updateState(manifest)
        // Cleanup runs only when storing was on before and is now off or missing; old true with
        // new null cleans, while an old null never does.
        if (oldManifest?.settings?.claimRewardStoringEnabled == true) {
            if (manifest.settings.claimRewardStoringEnabled != true) {
                cleanUpAdCache()
            }
        }
        syncAssets(manifest)
        manifestStorage.setSessionStorage(manifest)
        bannerStorage.reset()
        reportAdsSynced(trigger, stopwatch)
    }

    @Throws(AssetSyncException::class)
    private suspend fun syncAssets(manifest: GameManifest) {
        // May be null, in which case no cap on the number of ads applies.
        val config = manifest.configuration.limits.global
        val originalAdList = buildList {
            manifest.ads?.forEach { dto ->
                buildAd(dto, manifest.configuration.adOptions.global)?.let { ad ->
                    add(ad)
                }
            }
        }
        // Example: 5 built ads with maxAds 3 keep the first 3; with maxAds 10 all 5 stay.
        val maxAds = config?.maxAds ?: originalAdList.size
        val mutableList = (
            originalAdList.subList(
                0,
                if (originalAdList.size < maxAds) originalAdList.size else maxAds,
            )
            ).toMutableList()
        logger.d("SDK", mutableList.joinToString { it.id }, null)
        // Read before the new list is saved, so the outdated check compares against the previous
        // stored state.
        val storedAds = repository.adStorage.getCampaigns()
        logger.d("SDK", storedAds.joinToString { it.id }, null)
        // Only the capped ads are preloaded, so ads past maxAds never get assets.
        val adsWithAssets: List<Ad> = assetLoader.preloadAds(mutableList)
        val filteredList =
            if (adsWithAssets.any { it.asset is Advertising.Asset.Local }) {
                dataLoader.filterCampaigns(adsWithAssets)
            } else {
                throw AssetSyncException(AssetSyncException.ErrorType.ASSETS_FAILED_TO_LOAD, "No assets loaded")
            }
        // The view gets the same filtered ads as storage. New apps are enqueued, then the enqueued
        // sheets load.
        appSheet.onCampaignsLoaded(filteredList)
        appSheet.onCampaignsUpdated(filteredList)
        repository.adStorage.saveCampaigns(filteredList)

        // Stored ads that are no longer in the manifest are kept but flagged as outdated.
        val outdatedAds = storedAds.filter { stored -> mutableList.none { it.id == stored.id } }
        logger.d("SDK", outdatedAds.joinToString { it.id }, null)
        if (outdatedAds.isNotEmpty()) {
            // Mutates the objects read from storage before saving them back.
            outdatedAds.forEach { it.isOutdated = true }
            repository.adStorage.saveCampaigns(outdatedAds)
        }
    }

    /**
     * Returns null when urls are missing, when neither video nor playable is present, when all
     * three urls are null, or when the playable product type is unknown.
     */
    private fun buildAd(dto: AdDto, config: AdConfigDTO.ConfigDTO?): Ad? {
        if (dto.urls == null || (dto.video == null && dto.playable == null)) return null
        val urlsDto = dto.urls
        val urls = if (urlsDto != null) {
            // Missing urls fall back to the first one present.
            val defaultUrl = urlsDto.primary ?: urlsDto.secondary ?: urlsDto.fallback
            if (defaultUrl == null) {
                null
            } else {
                // Example: primary "a", secondary null, fallback "c" gives sources a, a, c; only
                // secondary "b" gives b, b, b.
                AdvertisingSource(
                    urlsDto.primary ?: defaultUrl,
                    urlsDto.secondary ?: defaultUrl,
                    urlsDto.fallback ?: defaultUrl,
                )
            }
        } else {
            null
        }
        if (urls == null) return null

        // Ads without their own settings fall back to the manifest's global ad options, with a
        // zero first argument.
        val settings = dto.settings ?: AdConfigDTO(0.0, config)
        val id = dto.id
        // An unknown or missing type label leaves type null and the ad is still built.
        val type = dto.type?.let { value -> Advertising.AdType.values().firstOrNull { it.label == value } }
        val name = dto.name ?: ""
        val priority = dto.priority ?: 0
        val tracking = dto.tracking
        val trackingUrls = AdvertisingTracker(
            tracking?.getImpression() ?: ArrayList(),
            tracking?.getRewardClick() ?: ArrayList(),
            tracking?.getRewardImpression() ?: ArrayList(),
            tracking?.getSkip() ?: ArrayList(),
            tracking?.getAdReward() ?: ArrayList(),
            tracking?.getVideoStart() ?: ArrayList(),
            tracking?.getVideo1stQuartile() ?: ArrayList(),
            tracking?.getVideoMidpoint() ?: ArrayList(),
            tracking?.getVideo3rdQuartile() ?: ArrayList(),
            tracking?.getVideoEnd() ?: ArrayList(),
        )

        // A skip config exists only when skipEnabled is true; missing countdown or delay default
        // to 0.
        val countdown = if (settings.config?.skipEnabled == true) {
            val options = settings.config
            AdvertisingConfig.Skip(options?.skipCountdown ?: 0, options?.skipDelay ?: 0)
        } else {
            null
        }
        val options = settings.config
        val controls = AdvertisingConfig.Prompt(options?.promptPlayback ?: false, options?.promptDismiss ?: false)
        val behaviour = AdvertisingConfig(settings.cpi, countdown, controls, settings.config?.audioMuted ?: false)

        val rewardDto = dto.reward
        // Missing reward fields default to zero bids and an empty platform.
        val reward = AdvertisingAuction(rewardDto?.bidCpi ?: 0.0, rewardDto?.bidCpm ?: 0, rewardDto?.platform ?: "")

        val video = dto.video?.let { videoDto ->
            TargetApp(videoDto.storeId, videoDto.storeName ?: "", videoDto.iconUrl)
        }
        // Unlike type, the product type must match: an unknown value drops this ad.
        val playable = dto.playable?.let { playableDto ->
            PurchaseProduct.InAppPurchase(
                playableDto.productId,
                BillingProductType.values().firstOrNull { it.productType == playableDto.productType } ?: return null,
                playableDto.iconUrl,
            )
        }

        // Every built ad starts with Asset.Empty; syncAssets counts an ad as loaded only once its
        // asset is Local.
        return Ad(
            id,
            type,
            name,
            priority,
            urls,
            trackingUrls,
            behaviour,
            reward,
            video,
            playable,
            dto.campaignId,
            false,
            Advertising.Asset.Empty,
        )
    }

    private suspend fun cleanUpAdCache() {
        // Read before repository.clear() so the ids are still known for the per-campaign clean
        // below.
        val ads = repository.adStorage.getCampaigns()
        logger.d("SDK", ads.joinToString { it.id }, null)
        repository.clear()
        // Both the full wipe and the per-campaign clean run, in that order.
        adAssetCacheCleaner.cleanAll()
        adAssetCacheCleaner.clean(ads)
    }

    /**
     * An SdkError with no message is reported as an empty detailed_reason.
     */
    private fun manifestFetchFailedEvent(
        trigger: EventPayload,
        error: SdkError,
        wallTimeMillis: Long,
    ): AnalyticsEvent =
        AnalyticsEvent(
            "manifest_fetch_failed",
            mapOf(
                "trigger" to trigger.value,
                "reason" to error.type.description,
                "detailed_reason" to error.message.orEmpty(),
                "wall_time" to wallTimeMillis.toString(),
            ),
        )

    /**
     * Callers convert any exception with toAssetSyncException before passing it in, so processing
     * failures of every kind share this event.
     */
    private fun manifestDataSyncFailedEvent(
        trigger: EventPayload,
        error: AssetSyncException,
        wallTimeMillis: Long,
    ): AnalyticsEvent =
        AnalyticsEvent(
            "manifest_data_sync_failed",
            mapOf(
                "trigger" to trigger.value,
                "reason" to error.errorType.value,
                "detailed_reason" to error.message.orEmpty(),
                "wall_time" to wallTimeMillis.toString(),
            ),
        )
}
