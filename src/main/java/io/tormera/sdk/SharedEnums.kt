/*
 * Declares small enums whose string form is the lowercased constant name, plus type aliases that
 * give existing types further names. An alias creates no new type, so values pass freely between
 * an alias and its target, and overloads cannot differ by alias alone.
 */
package io.tormera.sdk

/** Video progress a ShowListener is told of. */
enum class PlaybackEvent {
    START, FIRST_QUARTILE, MIDPOINT, THIRD_QUARTILE;

    /**
     * Lowercases the constant name, so THIRD_QUARTILE gives "third_quartile"; renaming a constant
     * changes this string.
     */
    fun raw(): String = name.lowercase()
}

internal enum class NetworkType {
    WIFI, CELLULAR, ETHERNET, UNKNOWN;

    /**
     * Computed once per constant when the enum initialises; WIFI gives "wifi".
     */
    val value: String = name.lowercase()
}

/** What started a manifest sync. */
internal enum class EventPayload {
    SYNCHRONOUS_INITIALISATION, ASYNCHRONOUS_INITIALISATION, NETWORK_STATE_CHANGE, APP_STATE_CHANGE;

    /**
     * Same rule as NetworkType: APP_STATE_CHANGE gives "app_state_change".
     */
    val value: String = name.lowercase()
}

// One thing under several names: the callers' other names for the fullest one.
typealias AdType = AdFormat
typealias FullscreenType = AdFormat
typealias ClickSource = PlacementKind
typealias ButtonScope = GestureType
typealias InstallClickEvent = GestureType
typealias BreathTrigger = EventSource
typealias ScreenSource = ScreenType
typealias ProductType = BillingProductType
typealias StorageKey = StorageKeys
/**
 * DeliveryMode, ConnectionType and RewardSource all name ConnectionStatus, so a value of any one
 * of them is a ConnectionStatus.
 */
typealias DeliveryMode = ConnectionStatus
typealias ConnectionType = ConnectionStatus
typealias RewardSource = ConnectionStatus
/**
 * Internal aliases can be used only inside this module; Ad and AdContent both mean Advertising.
 */
internal typealias Ad = Advertising
internal typealias AdContent = Advertising
internal typealias AppState = BreathState
typealias Subscription = CallbackRegistry.Subscription
typealias AnalyticEventMeta = AnalyticsEvent
typealias AdRepository = SessionHost
typealias CampaignGateway = CampaignDaoProvider
internal typealias NetworkMonitor = NetworkConnectivityMonitor
typealias TormeraKeyValueStorage = AdSession
internal typealias MetaConfigReader = ConfigProvider
typealias AdTrackerFilter = AllowList
typealias TrackerFilter = AllowList
internal typealias TrackerFilters = CompositeTrackerFilter
internal typealias DataObserver = DeferredBlock
internal typealias ConfigTrackerFilter = TrackerUrlFilter
internal typealias ConfigEventFilter = ConfigBasedUrlPolicy
internal typealias ParamsCollector = DeviceInfo
internal typealias AnalyticsSynchronizer = SyncManager
internal typealias CompositeSynchronizer = DataSynchronizerGroup
/**
 * Synchronizer names PlayerLifecycle, not SyncManager or BackgroundSyncController, which
 * AnalyticsSynchronizer and DataSynchronizer name.
 */
internal typealias Synchronizer = PlayerLifecycle
internal typealias ManifestEventUploader = AnalyticsTracker
internal typealias ManifestApi = ManifestFetcher
internal typealias DataSynchronizer = BackgroundSyncController
internal typealias AssetCacheCleaner = AdAssetCacheCleaner
internal typealias FileCache = AssetManager
typealias ProductRequest = TypedId
internal typealias PurchaseManager = InAppPurchaseManager
internal typealias InAppPurchaseProductLoader = AdListTransformer
typealias ProductDetailsFetcher = CampaignFilter
internal typealias DataLoader = InAppPurchaseRepository
internal typealias BillingBreathListener = ForegroundLaunchListener
/**
 * AdsListener and RewardsListener are the same class, AdViewController, so one instance serves
 * both roles.
 */
internal typealias AdsListener = AdViewController
internal typealias RewardsListener = AdViewController
typealias CloseEvent = FetchError
typealias StoreAdContent = StoreProduct
internal typealias DialogStrings = AdView
internal typealias NoInternetDialogTexts = AdView
internal typealias AdShowSession = PlayerAdObject
internal typealias VideoActionHandler = MonetizationAction
internal typealias GravityMatchLambda = GravityChecker
internal typealias ManifestProcessor = AdManifestSynchronizer
/**
 * ManifestSynchronizer and FetchCoordinator both resolve to LoadingState.
 */
internal typealias ManifestSynchronizer = LoadingState
internal typealias FetchCoordinator = LoadingState
internal typealias AdPicker = AdSelector
internal typealias FullscreenVideoAdPicker = FilteredAdStore
typealias AdPlacement = AdPickerType
typealias StoreStorage = AdStorage
/**
 * AdSessionFactory and StoreFactory both resolve to AssetDirectory.
 */
typealias AdSessionFactory = AssetDirectory
typealias StoreFactory = AssetDirectory
typealias AppStore = ShowCallbackHandler
