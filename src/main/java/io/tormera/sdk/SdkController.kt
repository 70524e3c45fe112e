package io.tormera.sdk

import android.app.Activity
import io.tormera.sdk.internal.monitor.AppStateMonitor

/**
 * Everything initialize builds, one var per object (InitializeCoroutine assigns them in order),
 * published as TormeraAds.controller; cleanup tears it down.
 */
internal class SdkController(
    val networkMonitor: NetworkConnectivityMonitor,
    val sessionHost: SessionHost,
    private val logger: Logger,
) {
    lateinit var fileSystem: FileSystem
    lateinit var fullscreenVideoAdPicker: FullscreenVideoAdPicker
    lateinit var bannerAdPicker: BannerAdPicker
    lateinit var imageCache: ImageDecoder
    lateinit var imageLoader: ImageLoader
    lateinit var cache: FileCache
    lateinit var appSheetDisplayController: AppSheetManager
    lateinit var adAssetCacheCleaner: DefaultAdAssetCacheCleaner
    lateinit var appStateMonitor: AppStateMonitor
    lateinit var breathMonitor: BreathMonitor
    lateinit var appStore: TrackedAppStore
    lateinit var inAppPurchaseManager: InAppPurchaseManager
    lateinit var manifestSynchronizer: ManifestSynchronizer
    lateinit var synchronizer: CompositeSynchronizer
    lateinit var rewardsManager: RewardsManager
    lateinit var controller: AdsController
    lateinit var analyticsSynchronizer: AnalyticsSynchronizer
    lateinit var bannerAdRoller: BannerAdRoller

    /**
     * The billing connection (the first sync loads the products of in-app purchase ads through it),
     * the first manifest sync (it throws when there is neither a cached nor a fetched manifest,
     * failing initialize), then the synchronizers. The manifest synchronizer stays busy until the
     * sync's background refresh ends. pause() is the synchronizers' start (see PlayerLifecycle's users).
     */
    suspend fun start() {
        logger.d("start")
        inAppPurchaseManager.connectBilling()
        manifestSynchronizer.busy.set(true)
        manifestSynchronizer.interactor.initialise(ResetLoadingFlagAction(manifestSynchronizer))
        synchronizer.pause()
        analyticsSynchronizer.pause()
    }

    /** The stored rewards' ids, claimed and unclaimed (EventDao.checkOfflineRewards). */
    fun checkOfflineRewards(): TormeraRewards = sessionHost.localStore().checkOfflineRewards()

    /**
     * The new banner joins the roller's list and takes the content of a banner already made; its
     * activity, already resumed, becomes the one the roller reports to. One lifecycle tracker per
     * activity: adIds holds the activities that have one (the tracker drops its own on destroy).
     */
    fun createBanner(activity: Activity, listener: AdViewListener): TormeraAdView? {
        val roller = bannerAdRoller
        val hash = activity.hashCode()
        val view = TormeraAdView(roller, listener, activity)
        roller.banners.firstOrNull()?.let { view.copyContentFromExistingView(it.view, roller) }
        roller.banners = roller.banners + CreatedBannerContext(hash, view, listener)
        if (hash !in roller.adIds) {
            roller.adIds.add(hash)
            activity.application.registerActivityLifecycleCallbacks(ActivityLifecycleTracker(roller, hash))
        }
        roller.targetAdId = hash
        return view
    }
}
