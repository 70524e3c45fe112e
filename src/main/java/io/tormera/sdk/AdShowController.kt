/*
 * Runs the whole flow for showing one fullscreen ad. Every filter from adFilterFactory must pass,
 * then fullscreenVideoAdPicker must supply an ad; if either fails, the call throws before anything
 * is reported or shown. The chosen ad becomes an AdShowSession, and its monetization data decides
 * which action handler is built. The session, listener and handler are bundled into an
 * AdCommunication and stored in AdRegistry under a random id. AdActivity is then started with that
 * id and the host window's settings in its extras.
 */
package io.tormera.sdk

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.os.Build
import android.view.Window
import io.tormera.sdk.OrientationActivity.OrientationHelper.putOrientationExtra
import io.tormera.sdk.open.ads.AdActivity
import java.util.UUID
import kotlinx.coroutines.Dispatchers

internal class AdShowController(
    private val breathMonitor: BreathMonitor,
    private val repository: AdRepository,
    private val rewardsManager: RewardsManager,
    private val adFilterFactory: AdFilterFactory,
    private val fullscreenVideoAdPicker: FullscreenVideoAdPicker,
    private val appSheetDisplayController: AdsListener,
    private val configProvider: ConfigProvider,
    private val assetCacheCleaner: AssetCacheCleaner,
    private val imageLoader: ImageLoader,
    private val appStore: AppStore,
    private val inAppPurchaseManager: InAppPurchaseManager,
    private val adTrackerFilter: AdTrackerFilter,
    private val logger: Logger,
) {
    suspend fun showAd(
        activity: Activity,
        adFormat: AdFormat,
        showListener: ShowListener,
    ) {
        logger.d("Showing ad of $adFormat format")

        logger.d("Checking filters")
        // Filters run in the order createFilters returns them; the first failure rethrows its
        // exception, so later filters and ad selection never run.
        adFilterFactory.createFilters().forEach { filter ->
            val result = filter.load(adFormat)
            if (result.isFailure) {
                logger.d("Filter ${filter::class.java.simpleName} result restricted")
                throw result.exceptionOrNull()!!
            }
        }

        // Having no ad ends the show with a NO_AD_AVAILABLE ShowError before the listener hears
        // anything.
        val adWithConfig = fullscreenVideoAdPicker.selectAd()
            ?: throw ShowError(ShowError.Type.NO_AD_AVAILABLE)

        val showSession = AdShowSession(
            type = adFormat,
            objectId = UUID.randomUUID().toString(),
            advertising = adWithConfig.adConfig,
            player = adWithConfig.assetConfig!!,
        )

        // The impression is reported with the session's objectId before the handler and activity
        // are set up, so the listener receives it even if a later step throws.
        showListener.onShowImpression(showSession.objectId)

        // In-app purchase info wins: an ad with both inAppPurchase and targetApp gets a
        // VideoActionHandler, and an ad with neither throws IllegalStateException.
        val actionHandler = when {
            showSession.advertising.inAppPurchase != null -> VideoActionHandler(
                logger = TaggedLogger(tagOf(VideoActionHandler::class.java)),
                repository = repository,
                adTrackerFilter = adTrackerFilter,
                ad = showSession,
                purchaseManager = inAppPurchaseManager,
                ioDispatcher = Dispatchers.IO,
            )
            showSession.advertising.targetApp != null -> MonetizationActionHandler(
                logger = TaggedLogger(tagOf(MonetizationActionHandler::class.java)),
                repository = repository,
                adTrackerFilter = adTrackerFilter,
                ad = showSession,
                appStore = appStore,
                mainDispatcher = Dispatchers.Main,
            )
            else -> error("Advertising missing monetization action info")
        }

        val communication = AdCommunication(
            ad = showSession,
            listener = showListener,
            repository = repository,
            cacheCleaner = assetCacheCleaner,
            appSheetDisplayController = appSheetDisplayController,
            monetizationManager = actionHandler,
            monitor = breathMonitor,
            configProvider = configProvider,
            rewardsManager = rewardsManager,
            imageLoader = imageLoader,
            id = UUID.randomUUID().toString(),
        )

        AdRegistry.logger.d("addCommunication - id = ${communication.id}")
        val communications = AdRegistry.communications
        // The check keeps an entry already stored under this id from being silently overwritten.
        if (communications.containsKey(communication.id)) {
            error("Ad already showing")
        }
        communications[communication.id] = communication

        Intent(activity, AdActivity::class.java)
            .apply {
                addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                // The value is null below API 30 or when no Window is reachable from the activity.
                putExtra("pAOKCM", getDisplayCutoutMode(activity))
                putOrientationExtra(activity)
                // This id is the key under which the communication was just stored in
                // AdRegistry.communications.
                putExtra("AD_ACTIVITY_ID_INTENT_KEY", communication.id)
            }.also(activity::startActivity)
    }

    private fun getDisplayCutoutMode(activity: Activity): Int? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            activity.findWindow()?.attributes?.layoutInDisplayCutoutMode
        } else {
            null
        }

    /**
     * Walks the ContextWrapper chain down to an Activity. The Activity branch must come first
     * because an Activity is itself a ContextWrapper.
     */
    private tailrec fun Context.findWindow(): Window? =
        when (this@findWindow) {
            is Activity -> window
            is ContextWrapper -> baseContext.findWindow()
            else -> null
        }
}
