/*
 * Each getter returns its cached object when there is one, and otherwise builds it from the
 * application context and caches it, so repeated calls share one instance. Later builders call
 * getStorage, getManifestCache and getAdvertising rather than making their own copies.
 * getSessionHost takes the widest path: it opens the database, takes the ids and both monitors,
 * makes sure the manifest cache exists, and wires four stores into a ComponentHub that becomes
 * services. getAppSettings hands out the shared ConfigProvider that the tracker filters and the
 * feature list also read.
 */
package io.tormera.sdk

import android.content.Context
import android.os.SystemClock
import io.tormera.sdk.internal.storage.room.TormeraDatabase
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.Dispatchers

import com.google.gson.Gson
import com.google.gson.GsonBuilder

/**
 * Holds the SDK's one Gson, with the adapters of its stored models, and (as ServiceLocator) the
 * objects that live for the whole process, built on first use from the application context so
 * they work before initialize: monitors, stores, the database and the ids.
 */
internal object TormeraSdk {
    @JvmField
    val gson: Gson = GsonBuilder()
        .registerTypeHierarchyAdapter(PurchaseProduct::class.java, RewardPurchaseJsonAdapter())
        .registerTypeHierarchyAdapter(Advertising.Asset::class.java, AssetTypeAdapter())
        .create()

    /** Same clock as BreathMonitor and AnalyticEventTracker read (elapsedRealtime). */
    val startTime: Long = SystemClock.elapsedRealtime()
    /**
     * CopyOnWriteArrayList lets one thread iterate while other threads add or remove
     * subscriptions, without ConcurrentModificationException.
     */
    val subscriptions: MutableList<CallbackRegistry.Subscription> = CopyOnWriteArrayList()
    val settings = TormeraSettings()

    /** Set by initialize (getAppSettings); null means not initialized. */
    @Volatile
    var configProvider: ConfigProvider? = null
    @Volatile
    var services: SessionHost? = null
        private set
    val factory: TormeraSdk get() = this

    private var networkMonitor: NetworkConnectivityMonitor? = null
    private var batteryMonitor: BatteryMonitor? = null
    private var advertising: SdkComponents? = null
    private var storage: AppStorage? = null
    private var manifestCache: UserStateUpdater? = null
    /**
     * Kotlin's lazy is synchronized by default, so getAppSettings and getSessionHost share one
     * ConfigProvider without extra locking.
     */
    private val appSettings by lazy { ConfigProvider(CurrentStateHolder.getInstance()) }

    @Synchronized
    fun getNetworkMonitor(context: Context): NetworkConnectivityMonitor = networkMonitor
        ?: NetworkConnectivityMonitor(context.applicationContext, TaggedLogger(loggerTag(NetworkConnectivityMonitor::class.java)), Dispatchers.Main)
            .also { networkMonitor = it }

    @Synchronized
    fun getBatteryMonitor(context: Context): BatteryMonitor = batteryMonitor
        ?: BatteryMonitor(context.applicationContext, TaggedLogger(loggerTag(BatteryMonitor::class.java)), Dispatchers.Main)
            .also { batteryMonitor = it }

    @Synchronized
    fun getStorage(context: Context): AppStorage = storage
        ?: AppStorage(context.applicationContext.getSharedPreferences("tormera", Context.MODE_PRIVATE), TaggedLogger(loggerTag(AppStorage::class.java)))
            .also { storage = it }

    /** Keeps the stored manifest's config readable (ConfigProvider) from the first call on. */
    @Synchronized
    fun getManifestCache(context: Context): UserStateUpdater = manifestCache
        ?: UserStateUpdater(getStorage(context)).also { manifestCache = it }

    fun getAppSettings(context: Context): ConfigProvider {
        getManifestCache(context)
        return appSettings.also { configProvider = it }
    }

    /**
     * Nested calls such as getStorage take the same monitor again, which the JVM permits, so they
     * cannot deadlock.
     */
    @Synchronized
    fun getAdvertising(context: Context): SdkComponents = advertising ?: SdkComponents().apply {
        val app = context.applicationContext
        val storage = getStorage(app)
        cookie = CookieIdentifier(storage)
        network = SessionIdHolder()
        this.advertising = AdvertisingIdProvider(app)
        android = AndroidIdProvider(app)
        device = AppSetIdProvider(app)
        // Inside apply, this is the new SdkComponents; the this. prefix is needed for app and
        // storage because the locals of those names would otherwise be chosen.
        this.app = AdjustAvailabilityChecker(app, storage, TaggedLogger(loggerTag(AdjustAvailabilityChecker::class.java)), Dispatchers.IO)
        this.storage = AppsFlyerIdProvider(app, storage, TaggedLogger(loggerTag(AppsFlyerIdProvider::class.java)), Dispatchers.Main)
    }.also { advertising = it }

    /** The four stores over one database: campaigns, offline rewards, tracker calls, analytics. */
    @Synchronized
    fun getSessionHost(context: Context): SessionHost = services ?: run {
        val app = context.applicationContext
        val database = TormeraDatabase.build(app)
        val ids = getAdvertising(app)
        // Called only so that the manifest cache is created before the stores exist; its result is
        // unused.
        getManifestCache(app)
        val enricher = EventParamsBuilder(ids, getNetworkMonitor(app), getBatteryMonitor(app), CurrentStateHolder.getInstance())
        val filters = listOf(TrackerUrlFilter(appSettings), ConfigBasedUrlPolicy(appSettings), DefaultTrackerFilter())
        ComponentHub(TaggedLogger(loggerTag(ComponentHub::class.java))).apply {
            advertising = AdvertisingStorage(database.getEventDao(), TaggedLogger(loggerTag(AdvertisingStorage::class.java)), Dispatchers.IO)
            reward = RewardStore(database.getAdDao(), Dispatchers.IO)
            event = AdvertisingEventStore(
                app, database.getAssetDao(), ids, enricher, CompositeTrackerFilter(filters),
                TaggedLogger(loggerTag(AdvertisingEventStore::class.java)), Dispatchers.IO
            )
            analytics = AnalyticEventTracker(
                startTime, app, database.getSessionDao(), ids, FeatureListBuilder(appSettings), enricher, getStorage(app),
                TaggedLogger(loggerTag(AnalyticEventTracker::class.java)), Dispatchers.IO
            )
        }
    }.also { services = it }

    /**
     * Same object as getSessionHost: the first call builds it and later calls return services.
     */
    fun getServices(context: Context): SessionHost = getSessionHost(context)
}

internal typealias ServiceLocator = TormeraSdk

internal typealias ComponentProvider = TormeraSdk
internal typealias SdkCore = TormeraSdk
