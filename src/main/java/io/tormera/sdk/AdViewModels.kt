/*
 * Builds the two controllers from one set of collaborators, so both share the same monitor,
 * repository, config, rewards, image loader, store, purchase and tracker-filter instances. The
 * constructor parameters are not kept as properties; only adShowManager and adLoader are, each
 * created once at construction with its own ClassReference tag.
 */
package io.tormera.sdk

internal class AdViewModels(
    monitor: BreathMonitor,
    repository: AdRepository,
    configProvider: ConfigProvider,
    appStore: AppStore,
    inAppPurchaseManager: InAppPurchaseManager,
    appSheetDisplayController: AdsListener,
    assetCacheCleaner: AssetCacheCleaner,
    rewardsManager: RewardsManager,
    imageLoader: ImageLoader,
    adPicker: FullscreenVideoAdPicker,
    adTrackerFilter: AdTrackerFilter
) {
    /**
     * adShowManager holds a ClaimRewardHandler and gets no picker, cache cleaner or filter
     * factory.
     */
    val adShowManager = ClaimRewardHandler(monitor, repository, rewardsManager, appSheetDisplayController,
                                  configProvider, imageLoader, adTrackerFilter, appStore, inAppPurchaseManager, ClassReference(tagOf(ClaimRewardHandler::class.java)))
    /**
     * adLoader holds an AdShowController and is the only one given the picker, the cache cleaner
     * and an AdFilterFactory newly built from configProvider and monitor.
     */
    val adLoader = AdShowController(monitor,
                                    repository,
                                    rewardsManager,
                                    AdFilterFactory(configProvider, monitor),
                                    adPicker,
                                    appSheetDisplayController,
                                    configProvider,
                                    assetCacheCleaner,
                                    imageLoader,
                                    appStore,
                                    inAppPurchaseManager,
                                    adTrackerFilter,
                                    ClassReference(tagOf(AdShowController::class.java)))
}

/** The controller's name for AdViewModels. */
internal typealias AdsController = AdViewModels
