/*
 * Rotates one ad across every registered banner view on a timer, started and stopped by lifecycle
 * signals. The monitor subscription and onStart/onStop call startRoller and stopRoller, which
 * share the running flag, rollerJob and the two timing fields so that time spent before a stop
 * counts toward the next rotation. Each tick calls loadAndShow: it checks the ad filters, picks an
 * ad, builds the click-handling context kept in adContext, pushes content to the views and records
 * an impression. Filter failures are reported through analytics and the banners' listeners.
 */
package io.tormera.sdk

import android.app.Activity
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Banner view callbacks (start, stop, destroy, click) arrive here through the two listener
 * interfaces.
 */
internal class BannerAdRoller(
    private val monitor: BreathMonitor,
    private val bannerStorage: FlagStore,
    private val repository: SessionHost,
    private val appStore: ShowCallbackHandler,
    private val configProvider: MetaConfigReader,
    private val rewardsManager: AdAssetCacheManager,
    private val adTrackerFilter: AllowList,
    private val imageLoader: AdLoader,
    private val adFilterFactory: AdFilterFactory,
    private val bannerAdPicker: AdSelector,
    private val logger: Logger,
    private val mainDispatcher: CoroutineDispatcher
) : AdViewActionListener, AdViewClickListener {
    /**
     * Only banners whose activityHash equals this value get show-failed and impression callbacks
     * from loadAndShow. If it is null, only banners with a null activityHash match.
     */
    var targetAdId: Int? = null
    private var adContext: OptOutManager? = null
    /**
     * Each state change launches a new coroutine on mainDispatcher. isReady gates only this path,
     * because onStart calls startRoller directly.
     */
    val refreshSubscription = monitor.observeState { state ->
        CoroutineScope(mainDispatcher).launch {
            ready = state.isResumed
            if (isReady()) startRoller() else stopRoller()
        }
    }

    // Registered banner views.
    var banners: List<CreatedBannerContext> = emptyList()
    val adIds = mutableListOf<Int>()

    val running = AtomicBoolean(false)
    var isVisible = true
    var isAttached = true
    /**
     * ready is false at first, so this path can't start the roller until a resumed state has been
     * observed.
     */
    var ready = false

    private var rollerJob: Job? = null

    // Interval between banner rotations.
    private val rollIntervalMs = configProvider.maxAttempts * 1000L

    // Set when the roller starts and when a full interval has elapsed.
    private var lastStartTime = 0L

    // Time of the current interval already spent before the last stop.
    private var accumulatedTime = 0L

    /**
     * This is never set back to true, so only the very first start shows an ad at once. Later
     * restarts wait out the rest of the interval first.
     */
    private var firstRoll: Boolean = true

    private suspend fun loadAndShow() {
        // This filtered list is used only for listener callbacks. The content update further down
        // goes to every banner.
        val adViews = banners.filter { it.activityHash == targetAdId }
        // Check permissions first
        if (validateAdPermissions().isFailure) {
            return
        }
        val adEntity = bannerAdPicker.selectAd()
        // With no ad selected, only the matching views are told NO_AD_AVAILABLE, and the shown
        // content stays as it was.
        if (adEntity == null) {
            adViews.forEach { banner ->
                banner.listener.onShowFailed(ShowError(ShowError.Type.NO_AD_AVAILABLE))
            }
            return
        }

        val impressionId = UUID.randomUUID().toString()
        val ad = TormeraAdImpl(AdFormat.BANNER, impressionId, adEntity.advertising)
        // An ad without a target app throws here, and the exception leaves loadAndShow inside the
        // roller coroutine.
        val targetApp = ad.advertising.targetApp
            ?: throw IllegalStateException("In app purchase banner ads not supported")
        val iconUrl = targetApp.iconUrl
        val storeName = targetApp.storeName
        // No icon is loaded when the ad has no icon URL, and the view receives null.
        val bannerIcon = if (iconUrl != null) imageLoader.loadAd(iconUrl) else null

        val context = AppStoreSheetAction(
            MonetizationActionHandler(
                TaggedLogger("Banner" + MonetizationActionHandler::class.simpleName!!),
                repository,
                adTrackerFilter,
                ad,
                appStore,
                Dispatchers.Main
            ),
            BannerAd(
                bannerStorage,
                monitor,
                rewardsManager,
                configProvider,
                ad,
                Dispatchers.IO,
                Dispatchers.Main
            ),
            TaggedLogger(OptOutManager::class.java.simpleNameOrEmpty)
        )
        // Kept so that onAdViewClicked routes clicks to the most recently shown ad.
        adContext = context
        val allowInstall = context.optOutStore.isEnabled(ad.advertising.id)
        val offlineMode = monitor.appState.network.isConnected.not()

        // The third flag is true only when the ad's opt-out store entry is enabled and the device
        // is offline.
        val adViewData = AdViewContext(
            storeName,
            bannerIcon,
            allowInstall && offlineMode,
            this
        )
        for (banner in banners) {
            banner.view.updateContent(adViewData)
        }

        val combinedAdIds = emptyList<String>()
        val impressionEvent = if (combinedAdIds.isNotEmpty()) {
            AnalyticEventMeta("show_impression", stringListPayload = mapOf("event_object_ids" to combinedAdIds))
        } else {
            AnalyticEventMeta("show_impression")
        }
        repository.adController.showWithReward(impressionEvent, ad)
        adViews.forEach {
            it.listener.onShowImpression(impressionId)
        }
    }


    fun startRoller() {
        if (banners.isEmpty()) {
            return
        }
        // getAndSet lets only one caller through until stopRoller or onViewDestroyed clears the
        // flag.
        if (running.getAndSet(true)) {
            return
        }
        // Prevent multiple timers.
        if (rollerJob?.isCancelled == false) {
            return
        }

        repository.adController.showWithFormat(AnalyticEventMeta("show_succeeded"), AdFormat.BANNER)

        lastStartTime = System.currentTimeMillis()

        rollerJob = CoroutineScope(mainDispatcher).launch {
            while (running.get()) {
                if (firstRoll) {
                    // Display the first banner right away.
                    firstRoll = false
                } else {
                    // Count the time spent before the last stop towards the current interval.
                    val adDiff = System.currentTimeMillis() - lastStartTime + accumulatedTime
                    // Example with a 30000 ms interval, 10000 ms accumulated and a fresh restart:
                    // adDiff is about 10000, so the loop waits about 20000 ms.
                    val delay = if (adDiff <= rollIntervalMs) {
                        rollIntervalMs - adDiff
                    } else {
                        // Once a whole interval has passed, both timing fields reset and the next
                        // wait is a full interval.
                        accumulatedTime = 0L
                        lastStartTime = System.currentTimeMillis()
                        rollIntervalMs
                    }
                    delay(delay)
                }
                loadAndShow()
            }
        }
    }

    fun stopRoller() {
        // Stops with no banners registered are logged and ignored, and no analytics event is sent.
        if (banners.isEmpty()) {
            logger.warn("Banner ad roller not initialised.")
            return
        }
        if (running.getAndSet(false).not()) {
            logger.warn("Banner ad roller already stopped.")
            return
        }

        repository.adController.showWithFormat(
            AnalyticsEvent.ShowEvents.createShowComplete(),
            AdFormat.BANNER
        )
        // Example: started at t=5000 and stopped at t=15000, so 10000 ms is added. The next start
        // subtracts this from its first wait.
        accumulatedTime += System.currentTimeMillis() - lastStartTime

        rollerJob?.cancel()
        rollerJob = null
    }

    override fun onAdViewClicked(activity: Activity?, action: ButtonScope, clickSource: ClickSource) {
        // Clicks without an activity are ignored entirely.
        if (activity != null) {
            // Show the installation message on all banners.
            if (monitor.appState.network.isConnected.not()) {
                banners.forEach { it.view.onInstallClickUpdateUI(true) }
            }
            adContext?.showAd(activity, action, clickSource)
        }
    }

    override fun onStart(): Boolean {
        // Preloading happens before the filter check, so it runs even when onStart returns false.
        repository.adController.preload(AdFormat.BANNER)
        if (validateAdPermissions().isFailure) {
            return false
        }
        startRoller()
        return true
    }

    override fun onStop() {
        repository.adController.setFormat(AdFormat.BANNER)
        stopRoller()
    }

    override fun onViewDestroyed(view: TormeraAdView) {
        // When the last view is gone, the loop is stopped directly rather than through stopRoller.
        // No show-complete event is sent and accumulatedTime is not updated.
        banners = banners.filter { it.view != view }
        if (banners.isEmpty()) {
            running.set(false)
            rollerJob?.cancel()
            rollerJob = null
        }
    }


    /**
     * All three flags must hold. isAttached and isVisible start true, while ready follows the
     * monitor's resumed state.
     */
    private fun isReady() = isAttached && isVisible && ready

    /** Asked by ActivityLifecycleTracker when its activity resumes: the same three conditions. */
    fun canResume() = isReady()

    fun validateAdPermissions(): Result<Boolean> {
        // Filters run in order and stop at the first failure. That failure is logged as
        // show_failed with its type and message (empty when absent), and every banner's listener
        // is told.
        adFilterFactory.createFilters().forEach { permissions ->
            val result = permissions.load(AdFormat.BANNER)
            if (result.isFailure) {
                val reason = result.exceptionOrNull() as ShowError
                repository.adController.showWithFormat(
                    AnalyticEventMeta(
                        "show_failed",
                        mapOf("reason" to reason.type.nameBeautified, "detailed_reason" to reason.message.orEmpty())
                    )
                )
                banners.forEach { adView -> adView.listener.onShowFailed(reason) }
                return Result.failure(reason)
            }
        }
        return Result.success(true)
    }
}
