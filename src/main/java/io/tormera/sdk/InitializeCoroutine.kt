/*
 * Builds the SDK's object graph, hangs each piece on a new SdkController, publishes that
 * controller in TormeraAds, starts it and reports success. It runs as a suspend call inside the IO
 * coroutine that TormeraAds.initialize launches, so an exception thrown anywhere here goes to
 * InitializeExceptionHandler instead of the caller. Order matters: many pieces are read back from
 * controller fields (fileSystem, cache, imageCache, breathMonitor, appStore and others) to build
 * later ones, so each field must be assigned before a later step reads it. One HTTP client, one
 * resource loader and one tracker list are handed to many components.
 */
package io.tormera.sdk

import android.content.Context
import androidx.lifecycle.ProcessLifecycleOwner
import io.tormera.sdk.internal.monitor.AppStateMonitor
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient

/**
 * Holds the inputs for one initialization attempt; context feeds the network and battery monitor
 * lookups, while appContext feeds the other ServiceLocator lookups and the components built from
 * them.
 */
internal class InitializeCoroutine(
    private val context: Context,
    private val sessionHost: SessionHost,
    private val analytics: Analytics,
    private val appContext: Context,
    private val apiKey: String,
    private val listener: InitializationListener
) {
    /**
     * Runs while state is INITIALIZING and switches it to IDLE only after the controller is stored
     * and started, so public calls that reject INITIALIZING never act on a half-built controller.
     */
    suspend operator fun invoke() {
        val networkMonitor = ServiceLocator.getNetworkMonitor(context)
        val batteryMonitor = ServiceLocator.getBatteryMonitor(context)

        // Started before anything else is built; the same instance is later passed into
        // BreathMonitor.
        batteryMonitor.start()

        // Migration runs on the local store before any component that takes that store is
        // constructed.
        StorageMigrator.migrate(sessionHost.localStore(), TaggedLogger(loggerTag(StorageMigrator::class.java)))

        // The controller starts with only the monitor, session host and logger; every other field
        // is assigned below, and TormeraAds cannot see it until the end.
        val controller = SdkController(networkMonitor, sessionHost, TaggedLogger(loggerTag(SdkController::class.java)))

        val startTime = ServiceLocator.startTime
        val idProvider = ServiceLocator.getAdvertising(appContext)

        val uploaderLogger = TaggedLogger(loggerTag(HttpUploader::class.java))
        // One client with 60-second connect, call, write and read timeouts; its interceptor gets
        // the same network monitor the controller holds.
        val httpClient = OkHttpClient.Builder()
            .connectTimeout(60L, TimeUnit.SECONDS)
            .callTimeout(60L, TimeUnit.SECONDS)
            .writeTimeout(60L, TimeUnit.SECONDS)
            .readTimeout(60L, TimeUnit.SECONDS)
            .addInterceptor(ConnectivityInterceptor(networkMonitor))
            .build()
        // This single loader is passed to the image loader, asset downloader, manifest API, all
        // three trackers and both analytics uploaders.
        val uploader = HttpResourceLoader(networkMonitor, uploaderLogger, httpClient)
        // storage is shared widely, including three separate constructor slots of
        // ManifestProcessor.
        val storage = ServiceLocator.getStorage(appContext)
        val manifestCache = ServiceLocator.getManifestCache(appContext)
        val configProvider = ServiceLocator.getAppSettings(appContext)

        val fileSystem = FileSystem(appContext, TaggedLogger(loggerTag(FileSystem::class.java)))

        // Must be assigned first, because the banner picker, image cache and file cache read
        // controller.fileSystem.
        controller.fileSystem = fileSystem
        controller.fullscreenVideoAdPicker = FullscreenVideoAdPicker(
            AdPlacement.FULLSCREEN, storage, AssetDirectory(fileSystem.rootPath), controller.sessionHost,
            TaggedLogger(loggerTag(AdPicker::class.java))
        )
        // The banner picker's log tag is the class simple name with a Banner prefix instead of a
        // loggerTag result.
        controller.bannerAdPicker = BannerAdPicker(
            AdPlacement.BANNER, storage, AssetDirectory(controller.fileSystem.rootPath), controller.sessionHost,
            TaggedLogger("Banner" + BannerAdPicker::class.simpleName!!)
        )

        val imageCache = ImageCache(controller.fileSystem, TaggedLogger(loggerTag(ImageCache::class.java)))
        controller.imageCache = imageCache
        controller.imageLoader = CachedImageLoader(uploader, imageCache, TaggedLogger(loggerTag(ImageLoader::class.java)))
        // Assigned before the cache cleaner and the asset downloader read controller.cache.
        controller.cache = FileCache(controller.fileSystem, TaggedLogger(loggerTag(FileCache::class.java)))
        // Built before the cache cleaner, rewards manager, ads controller and manifest processor,
        // which all take it; it receives both the IO and Main dispatchers.
        controller.appSheetDisplayController = AppSheetManager(
            controller.networkMonitor, configProvider, appContext, TaggedLogger(loggerTag(AppSheetManager::class.java)),
            Dispatchers.IO, Dispatchers.Main
        )
        // Takes the config provider, both caches, the ad and local stores and the app sheet
        // controller, so it has to follow all of them.
        controller.adAssetCacheCleaner = DefaultAdAssetCacheCleaner(
            configProvider, controller.cache, controller.imageCache, controller.sessionHost.adStore(),
            controller.sessionHost.localStore(), controller.appSheetDisplayController,
            TaggedLogger(loggerTag(DefaultAdAssetCacheCleaner::class.java))
        )

        // Watches the process-wide lifecycle from ProcessLifecycleOwner, on the Main dispatcher.
        val appStateMonitor = AppStateMonitor(
            TaggedLogger(loggerTag(AppStateMonitor::class.java)), Dispatchers.Main, ProcessLifecycleOwner.get()
        )
        controller.appStateMonitor = appStateMonitor
        // Receives the start time, battery, network and app state monitors plus analytics; most
        // later components take controller.breathMonitor, so it is built here.
        controller.breathMonitor = BreathMonitor(
            startTime, batteryMonitor, controller.networkMonitor, appStateMonitor, controller.sessionHost.analytics(),
            TaggedLogger(loggerTag(BreathMonitor::class.java))
        )

        // Three trackers in a fixed order, each paired with its own filter; this same list goes to
        // TrackedAppStore and to TrackerDispatcher.
        val adTrackers = listOf<AdTracker>(
            ConfigAdTracker(
                idProvider, uploader, controller.sessionHost, ConfigTrackerFilter(configProvider),
                TaggedLogger(loggerTag(ConfigAdTracker::class.java)), Dispatchers.IO
            ),
            ConfigEventTracker(
                idProvider, uploader, controller.sessionHost, ConfigEventFilter(configProvider),
                TaggedLogger(loggerTag(ConfigEventTracker::class.java)), Dispatchers.IO
            ),
            DefaultAdTracker(
                idProvider, uploader, controller.sessionHost, DefaultTrackerFilter(),
                TaggedLogger(loggerTag(DefaultAdTracker::class.java)), Dispatchers.IO
            )
        )
        // New filter instances of the same three types, in the same order, handed to the ads
        // controller and the banner roller.
        val trackerFilters = TrackerFilters(
            listOf<TrackerFilter>(ConfigTrackerFilter(configProvider), ConfigEventFilter(configProvider), DefaultTrackerFilter())
        )

        controller.appStore = TrackedAppStore(
            TaggedLogger(loggerTag(TrackedAppStore::class.java)), adTrackers, controller.appStateMonitor
        )
        // Takes breathMonitor, so it has to come after it.
        controller.inAppPurchaseManager = InAppPurchaseManager(
            appContext, controller.breathMonitor, storage, controller.sessionHost.analytics(),
            TaggedLogger(loggerTag(InAppPurchaseManager::class.java)), Dispatchers.IO
        )

        val assetDownloader = AssetDownloader(uploader, controller.cache, TaggedLogger(loggerTag(AssetDownloader::class.java)))
        // Wraps the downloader and image loader; this one instance is shared by the manifest
        // processor and the asset synchronizer.
        val assetLoader = AdAssetPreloader(
            assetDownloader, controller.imageLoader, TaggedLogger(loggerTag(AssetLoader::class.java)), Dispatchers.IO
        )
        val dataLoader = DataLoader(
            controller.inAppPurchaseManager, TaggedLogger(loggerTag(DataLoader::class.java)), Dispatchers.IO
        )
        val manifestApi = ManifestApi(
            apiKey, idProvider, controller.sessionHost, uploader, TaggedLogger(loggerTag(ManifestApi::class.java))
        )
        // Ties together the manifest API, caches, cleaner, app sheet controller and both loaders,
        // all built above.
        val manifestProcessor = ManifestProcessor(
            appContext, manifestApi, controller.sessionHost, storage, storage, manifestCache, storage,
            controller.adAssetCacheCleaner, controller.appSheetDisplayController, assetLoader, dataLoader,
            TaggedLogger(loggerTag(ManifestProcessor::class.java)), Dispatchers.IO
        )
        controller.manifestSynchronizer = ManifestSynchronizer(
            manifestProcessor, controller.breathMonitor, TaggedLogger(loggerTag(ManifestSynchronizer::class.java)),
            Dispatchers.IO
        )

        // Local aliases of fields already assigned, used to build the remaining synchronizers.
        val monitor = controller.breathMonitor
        val repository = controller.sessionHost
        val manifestSynchronizer = controller.manifestSynchronizer

        val assetSynchronizer = AssetSynchronizer(
            monitor, repository.adStore(), assetLoader, TaggedLogger(loggerTag(AssetSynchronizer::class.java)),
            Dispatchers.IO
        )
        val dataSynchronizer = DataSynchronizer(
            monitor, repository.adStore(), dataLoader, TaggedLogger(loggerTag(AssetSynchronizer::class.java)),
            Dispatchers.IO
        )
        val configStore = repository.configStore()
        val trackerDispatcher = TrackerDispatcher(
            adTrackers, TaggedLogger(loggerTag(TrackerDispatcher::class.java)), Dispatchers.IO
        )
        val configLogger = TaggedLogger(loggerTag(ConfigSynchronizer::class.java))
        // The composite holds four synchronizers in this order: manifest, config, asset, data.
        controller.synchronizer = CompositeSynchronizer(
            listOf<Synchronizer>(
                manifestSynchronizer,
                ConfigSynchronizer(monitor, configStore, trackerDispatcher, configLogger, Dispatchers.IO),
                assetSynchronizer,
                dataSynchronizer
            )
        )

        controller.rewardsManager = RewardsManager(
            controller.breathMonitor, controller.sessionHost.localStore(), controller.adAssetCacheCleaner,
            controller.appSheetDisplayController, configProvider, TaggedLogger(loggerTag(RewardsManager::class.java)),
            Dispatchers.IO
        )
        // Comes after the store, purchase manager, cleaner, rewards manager, image loader,
        // fullscreen picker and filters, all of which it takes.
        controller.controller = AdsController(
            controller.breathMonitor, controller.sessionHost, configProvider, controller.appStore,
            controller.inAppPurchaseManager, controller.appSheetDisplayController, controller.adAssetCacheCleaner,
            controller.rewardsManager, controller.imageLoader, controller.fullscreenVideoAdPicker, trackerFilters
        )

        // Both uploaders share the API key, session host and loader; the manifest one also gets
        // the manifest cache index.
        val analyticsUploaders = listOf<AnalyticsUploader>(
            EventUploader(
                apiKey, controller.sessionHost, uploader, TaggedLogger(loggerTag(EventUploader::class.java)),
                Dispatchers.IO
            ),
            ManifestEventUploader(
                apiKey, controller.sessionHost, uploader, manifestCache.index,
                TaggedLogger(loggerTag(ManifestEventUploader::class.java)), Dispatchers.IO
            )
        )
        controller.analyticsSynchronizer = AnalyticsSynchronizer(
            controller.breathMonitor, controller.sessionHost.analytics(), analyticsUploaders,
            TaggedLogger(loggerTag(AnalyticsSynchronizer::class.java)), Dispatchers.IO
        )
        // Runs on Main, unlike the IO-based components, and gets its own BannerRefreshPolicy built
        // from config and breathMonitor.
        controller.bannerAdRoller = BannerAdRoller(
            controller.breathMonitor, storage, controller.sessionHost, controller.appStore, configProvider,
            controller.rewardsManager, trackerFilters, controller.imageLoader,
            BannerRefreshPolicy(configProvider, controller.breathMonitor), controller.bannerAdPicker,
            TaggedLogger(loggerTag(BannerAdRoller::class.java)), Dispatchers.Main
        )

        // Published only once every field is set; state is still INITIALIZING, so show, banner and
        // reward-screen calls keep rejecting until the switch below.
        TormeraAds.controller = controller

        // If start throws, InitializeExceptionHandler clears controller again and resets state.
        TormeraAds.controller?.start()

        // Success is tracked before state leaves INITIALIZING.
        analytics.track(AnalyticsEvent.InitializeEvents.initializeSuccess)

        TormeraAds.state = TormeraAds.State.IDLE

        // Runs in a new scope on Main, not as a child of this coroutine, so an exception from the
        // listener or an observer does not reach InitializeExceptionHandler.
        CoroutineScope(Dispatchers.Main).launch {
            PostInitNotifier(listener, networkMonitor).invoke()
        }
    }
}
