/*
 * Shows a rewarded or interstitial ad in fullscreen. onCreate resolves the ad's communication from
 * the launching intent, loads the shared PlaybackViewModel with player, mute state, duration and a
 * monetization presenter, then hands rendering to Compose. System bar visibility follows
 * soundOffFlow and is reapplied while the activity is started, on resume and on focus change.
 * Errors posted to showErrorEvents finish the activity. onDestroy turns the stored error or close
 * state into analytics, notifies the presenter, removes the communication from AdRegistry and
 * launches cleanup.
 */
package io.tormera.sdk.open.ads

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import androidx.activity.addCallback
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import io.tormera.sdk.AdCleanupTask
import io.tormera.sdk.AdRegistry
import io.tormera.sdk.AdType
import io.tormera.sdk.AnalyticsEvent
import io.tormera.sdk.AppTheme
import io.tormera.sdk.ClassNameUtil
import io.tormera.sdk.CommunicationStarter
import io.tormera.sdk.CountdownTimer
import io.tormera.sdk.AppStoreAdapter
import io.tormera.sdk.FullscreenType
import io.tormera.sdk.FullscreenUIManager
import io.tormera.sdk.AppStorePurchaseHandler
import io.tormera.sdk.InAppPurchaseFlow
import io.tormera.sdk.MonetizationAction
import io.tormera.sdk.InAppPurchaseAdapter
import io.tormera.sdk.OrientationActivity
import io.tormera.sdk.PlaybackState
import io.tormera.sdk.PlaybackViewModel
import io.tormera.sdk.MonetizationActionHandler
import io.tormera.sdk.RewardedAdPresenter
import io.tormera.sdk.ServiceLocator
import io.tormera.sdk.ShowError
import io.tormera.sdk.ShowFailedReporter
import io.tormera.sdk.ReadyFlagLambda
import io.tormera.sdk.getAnalyticsLogger
import io.tormera.sdk.StateChangeHandler
import io.tormera.sdk.TaggedLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

public class AdActivity : OrientationActivity() {
    internal val immersiveHelper = FullscreenUIManager()

    @get:JvmName("viewModelProperty")
    internal val viewModel: PlaybackViewModel by viewModels()
    private val logger = TaggedLogger(ClassNameUtil.getSimpleClassName(AdActivity::class.java))

    /**
     * The JvmName on the property stops its generated getter from clashing with this method's JVM
     * signature.
     */
    internal fun getViewModel(): PlaybackViewModel {
        return this.viewModel
    }

    /**
     * Uses the current soundOffFlow value. When it is true, the status bar stays visible and only
     * navigation is hidden. Otherwise all system bars are hidden. In both cases hidden bars can be
     * swiped into view for a moment.
     */
    internal fun updateSystemBars() {
        val viewModel = getViewModel()
        val isSoundOffState = viewModel.soundOffFlow.value

        var currentContext: Context? = this
        var window: Window? = null

        // Walk the context wrappers until the hosting activity is found
        while (currentContext != null) {
            if (currentContext is Activity) {
                window = currentContext.window
                break
            } else if (currentContext is ContextWrapper) {
                currentContext = currentContext.baseContext
            } else {
                break
            }
        }

        // This is itself an Activity, so the loop ends on its first pass. A null window only
        // arises if a non-Activity context ends the chain.
        if (window == null) {
            return
        }

        val windowInsetsController = WindowInsetsControllerCompat(window, window.decorView)

        if (isSoundOffState) {
            windowInsetsController.show(WindowInsetsCompat.Type.statusBars())
            windowInsetsController.hide(WindowInsetsCompat.Type.navigationBars())
        } else {
            windowInsetsController.hide(WindowInsetsCompat.Type.systemBars())
        }
        windowInsetsController.systemBarsBehavior =
            WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registered before the registry lookup so that the error posted in the catch below still
        // reaches onError, which finishes the activity.
        getViewModel().showErrorEvents.observe(this) { showError -> onError(showError) }

        // On IllegalStateException, onCreate returns with communication still null. onDestroy
        // treats that as a system force-close.
        val communication = try {
            AdRegistry.resolveCommunication(intent)
        } catch (e: IllegalStateException) {
            getViewModel().showErrorEvents.value =
                ShowError(ShowError.Type.FORCE_CLOSED_BY_SYSTEM)
            return
        }

        getViewModel().apply {
            this.communication = communication
            this.adId = communication.ad.objectId
            this.adPlayer = communication.ad.player
            // With no config the ad starts muted.
            this.isMuted.value =
                communication.configProvider.getConfig()?.isMutedByDefault() ?: true

            val adType = communication.ad.type
            // Any ad type other than REWARDED or INTERSTITIAL throws during onCreate.
            val fullscreenType = when (adType) {
                AdType.REWARDED -> FullscreenType.REWARDED
                AdType.INTERSTITIAL -> FullscreenType.INTERSTITIAL
                else -> throw IllegalArgumentException("Unsupported ad type: $adType")
            }

            val monetizationManager = communication.monetizationManager
            // This presenter is built for both formats and passed into whichever presenter is
            // chosen below.
            val fullscreenContext = RewardedAdPresenter(
                communication.listener,
                communication.monitor,
                communication.rewardsManager,
                communication.configProvider,
                communication.ad,
                Dispatchers.IO,
                Dispatchers.Main
            )
            // Pick the presenter matching the monetization mode and the ad format
            fullscreenBehaviour = when (monetizationManager) {
                is MonetizationActionHandler -> when (fullscreenType) {
                    FullscreenType.REWARDED -> AppStoreAdapter(
                        monetizationManager,
                        fullscreenContext,
                        TaggedLogger(ClassNameUtil.getSimpleClassName(AppStoreAdapter::class.java))
                    )
                    else -> AppStorePurchaseHandler(
                        monetizationManager,
                        fullscreenContext,
                        TaggedLogger(ClassNameUtil.getSimpleClassName(AppStorePurchaseHandler::class.java))
                    )
                }
                is MonetizationAction -> when (fullscreenType) {
                    FullscreenType.REWARDED -> InAppPurchaseAdapter(
                        monetizationManager,
                        fullscreenContext,
                        TaggedLogger(ClassNameUtil.getSimpleClassName(InAppPurchaseAdapter::class.java))
                    )
                    else -> InAppPurchaseFlow(
                        monetizationManager,
                        fullscreenContext,
                        TaggedLogger(ClassNameUtil.getSimpleClassName(InAppPurchaseFlow::class.java))
                    )
                }
                else -> throw IllegalStateException("Unknown monetization manager")
            }
            isBuffering.value = fullscreenBehaviour.startsBuffering()

            // The duration arrives in seconds and is stored in milliseconds: 30 s becomes 30000
            // ms, used both as the Float videoDuration and as the timer length.
            val videoLengthMs = fullscreenBehaviour.getDurationSeconds().times(1000L)
            videoDuration.value = videoLengthMs.toFloat()

            this.skipEnabledTimer = CountdownTimer(
                videoLengthMs,
                onFinished = ReadyFlagLambda(this)
            )

            // Keeps the monitor's subscription token on the view model, then seeds the sound state
            // from the monitor's current audio setting.
            this.monitorToken = communication.monitor.addStateChangeHandler(StateChangeHandler(this))
            this.isSoundEnabled.value = communication.monitor.state.audio.isEnabled
            refreshUi()
            updateProductMeta()
            // Set to the inverse of isSoundEnabled. updateSystemBars reads this value.
            this.soundOffFlow.value = !this.isSoundEnabled.value
            adPlayer.setPlayerListener(this)
        }

        // repeatOnLifecycle restarts collection each time the activity reaches STARTED and cancels
        // it below that, so emissions only update bars while visible.
        this@AdActivity.lifecycleScope.launch {
            this@AdActivity.repeatOnLifecycle(Lifecycle.State.STARTED) {
                CollectSystemBarsFlow(this@AdActivity).collect()
            }
        }
        updateSystemBars()
        immersiveHelper.attach(this)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // Back press does not finish the activity directly; it goes through the view model's close
        // handling.
        onBackPressedDispatcher.addCallback(this) {
            getViewModel().onCloseClick(this@AdActivity)
        }
        setContent {
            AppTheme.themedContent {
                AdActivitySurface(this@AdActivity)
            }
        }
    }

    public override fun onDestroy() {
        super.onDestroy()
        val viewModel = getViewModel()
        val showErrorPresence = viewModel.showErrorEvents.value

        // A null communication means onCreate returned early, so any stored error is replaced by a
        // system force-close.
        val finalError = when {
            viewModel.communication == null -> ShowError(ShowError.Type.FORCE_CLOSED_BY_SYSTEM)
            else -> showErrorPresence
        }

        // Also taken when the stored error is itself a system force-close. Analytics come from the
        // service locator because communication may be null. The return skips the presenter
        // callback, registry removal and cleanup.
        if (finalError?.type == ShowError.Type.FORCE_CLOSED_BY_SYSTEM) {
            val analytics = ServiceLocator.factory.getServices(applicationContext).getAnalyticsLogger()
            CoroutineScope(Dispatchers.IO).launch {
                ShowFailedReporter(analytics, finalError).report()
            }
            return
        }

        // Non-null here, since a null communication always takes the early return above.
        val analyticsLogger = viewModel.communication!!.repository.getAnalyticsLogger()
        var shutdownError = finalError
        // A stored error is tracked as show_failed with its type and message (empty if null). It
        // is then replaced by ERROR_WHILE_SHOWING for the presenter.
        shutdownError?.let { error ->
            analyticsLogger.track(
                AnalyticsEvent(
                    "show_failed",
                    mapOf(
                        "reason" to
                            error.type.nameBeautified,
                        "detailed_reason" to
                            error.message.orEmpty()
                    )
                ),
                viewModel.communication!!.ad
            )
            shutdownError = ShowError(type = ShowError.Type.ERROR_WHILE_SHOWING)
        }
        // Close handling runs only when there was no error and the view model is not marked
        // finished.
        val isCloseAllowed = shutdownError == null && !viewModel.isFinished
        if (isCloseAllowed) {
            val config = viewModel.communication!!.configProvider.getConfig()
            // With no config, closing counts as complete: show_complete is tracked and no error is
            // passed on. Otherwise show_aborted is tracked and FORCE_CLOSED_BY_APPLICATION becomes
            // the shutdown error.
            val shouldNotify = config?.closeCountsAsComplete() ?: true
            if (shouldNotify) {
                analyticsLogger.track(
                    AnalyticsEvent(
                        "show_complete",
                        mapOf(
                            "reason" to
                                ShowError.Type.FORCE_CLOSED_BY_APPLICATION.nameBeautified
                        )
                    ),
                    viewModel.communication!!.ad
                )
            } else {
                val abortError = ShowError(
                    type = ShowError.Type.FORCE_CLOSED_BY_APPLICATION
                )
                shutdownError = abortError
                analyticsLogger.track(
                    AnalyticsEvent(
                        "show_aborted",
                        mapOf(
                            "reason" to
                                abortError.type.nameBeautified
                        )
                    ),
                    viewModel.communication!!.ad
                )
            }
        }
        // Receives one of three values: null after a finished show or a counted close,
        // ERROR_WHILE_SHOWING after any stored error, or FORCE_CLOSED_BY_APPLICATION after an
        // aborted close.
        viewModel.fullscreenBehaviour.onShowFinished(shutdownError)
        // Unregister this ad's communication
        viewModel.communication!!.let { communication ->
            AdRegistry.communications.remove(communication.id)
        }
        // Runs on a scope built from the view model's context rather than lifecycleScope, which is
        // cancelled as the activity is destroyed.
        CoroutineScope(context = viewModel.scope).launch {
            AdCleanupTask(viewModel = viewModel).invoke()
        }
    }

    public override fun onResume() {
        super.onResume()
        updateSystemBars()
    }

    public override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        updateSystemBars()
        val viewModel = getViewModel()
        CoroutineScope(viewModel.uiContext).launch {
            CommunicationStarter(viewModel, hasFocus).run()
        }
    }

    /**
     * Logs and finishes for every observed value, null included. The error stays in
     * showErrorEvents for onDestroy to report.
     */
    private fun onError(error: ShowError?) {
        logger.logError("onError - ${error?.type}")
        finish()
    }

    companion object {
        // Whether the given position lies in the touch area for the current playback state
        internal fun isWithinCloseArea(
            activity: AdActivity,
            positionX: Float,
            positionY: Float,
            actualWidth: Float,
            actualHeight: Float,
            currentState: PlaybackState?
        ): Boolean = when (currentState) {
            // During playback the area is the bottom-right quadrant, with inclusive bounds. On a
            // 1000x2000 view, (500, 1000) is inside and (499, 1000) is not.
            PlaybackState.PLAYBACK -> {
                val thresholdX = actualWidth / 2f
                val thresholdY = actualHeight / 2f
                positionX >= thresholdX && positionY >= thresholdY
            }

            // On the end screen the area is the middle half of each axis, with inclusive bounds.
            // On 1000x2000 it spans x 250..750 and y 500..1500.
            PlaybackState.ENDSCREEN -> {
                val minX = actualWidth / 4f
                val maxX = actualWidth * 3f / 4f
                val minY = actualHeight / 4f
                val maxY = actualHeight * 3f / 4f
                (minX <= positionX && positionX <= maxX && minY <= positionY && positionY <= maxY)
            }

            null -> false
        }
    }
}
