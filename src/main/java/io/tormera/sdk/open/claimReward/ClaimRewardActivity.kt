/*
 * Hosts the full-screen reward-claim screen. onCreate takes the communication for its intent from
 * CommunicationRegistry, copies its config and rewards into the shared RewardClaimViewModel,
 * builds the Compose content and starts a connection check. Any value posted to claimErrors
 * finishes the activity through handleError, and the view model's close callback first emits false
 * on visibleEvents and then finishes. Focus, pause and resume feed onBusyChanged and hide the
 * system bars again. onDestroy reports the outcome to the communication's listener and analytics,
 * cancels the network registration and removes the communication from the registry; a forced close
 * is only handed to ClaimRewardCoroutine.
 */
package io.tormera.sdk.open.claimReward

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.os.Bundle
import android.view.ViewTreeObserver
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import androidx.activity.addCallback
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import io.tormera.sdk.AnalyticsEvent
import io.tormera.sdk.AppTheme
import io.tormera.sdk.ClassNameUtil
import io.tormera.sdk.ClaimRewardCoroutine
import io.tormera.sdk.ClaimRewardError
import io.tormera.sdk.CommunicationRegistry
import io.tormera.sdk.ConnectionStatus
import io.tormera.sdk.FullscreenUIManager
import io.tormera.sdk.NetworkStateHandler
import io.tormera.sdk.TormeraReward
import io.tormera.sdk.TormeraSdk
import io.tormera.sdk.RewardClaimViewModel
import io.tormera.sdk.TaggedLogger
import io.tormera.sdk.getAnalytics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

class ClaimRewardActivity : ComponentActivity(), ViewTreeObserver.OnWindowFocusChangeListener {

    private val logger = TaggedLogger(ClassNameUtil.getSimpleClassName(ClaimRewardActivity::class.java))
    /**
     * Fed by onWindowFocusChanged; with no replay buffer, a value emitted while nobody collects is
     * dropped.
     */
    internal val focusEvents = MutableSharedFlow<Boolean>()
    /**
     * Collected in setContent with initial value true; close() emits false just before finish().
     */
    internal val visibleEvents = MutableSharedFlow<Boolean>()

    internal val edgeToEdgeHelper = FullscreenUIManager()

    internal val viewModel by viewModels<RewardClaimViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registered first, so an error set later in onCreate, including on the early-return path
        // below, still reaches handleError and finishes the activity.
        viewModel.claimErrors.observe(this, ::handleError)

        val communication = try {
            CommunicationRegistry.getCommunication(intent)
        } catch (e: IllegalStateException) {
            // Returning here leaves viewModel.communication uninitialized, which onDestroy detects
            // and reports as a forced close.
            viewModel.claimErrors.value = ClaimRewardError(ClaimRewardError.Type.FORCE_CLOSED_BY_SYSTEM)
            return
        }

        // Инициализация модели
        viewModel.onClose = { close() }
        viewModel.communication = communication
        // Each setting has its own fallback when getConfig() returns null: enabled true, expanded
        // false, timeout 15 seconds.
        viewModel.enabled = communication.configProvider.getConfig()?.enabled ?: true
        viewModel.expanded = communication.configProvider.getConfig()?.expanded ?: false
        viewModel.timeoutSeconds = communication.configProvider.getConfig()?.timeoutSeconds ?: 15
        viewModel.expandedState.value = viewModel.expanded
        // The returned token is cancelled in onDestroy on both the normal and the error path.
        viewModel.networkToken = communication.monitor.register(NetworkStateHandler(viewModel))
        viewModel.rewards = viewModel.communication.rewards
        // An empty rewards list posts an error but does not return; setup continues and the
        // observer then finishes the activity.
        if (viewModel.rewards.isEmpty()) {
            viewModel.claimErrors.value = ClaimRewardError(
                ClaimRewardError.Type.NO_UNCLAIMED_REWARDS,
                "Started ClaimRewardActivity without unclaimed rewards"
            )
        }

        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // Called again in onResume and on every focus change, because the behavior set in
        // hideSystemBars lets a swipe bring the bars back.
        hideSystemBars(this)

        // включаем edge-to-edge
        edgeToEdgeHelper.enableEdgeToEdge(this)

        // Обработчик кнопки "Назад"
        onBackPressedDispatcher.addCallback(owner = this) { }

        setContent {
            val haptics = LocalHapticFeedback.current
            val onClaimClickHandler = HapticClaimClickHandler(haptics, activity = this)
            val onCloseClickHandler = HapticCloseClickHandler(haptics, activity = this)

            // Видим ли мы экран?
            val visible by visibleEvents.collectAsState(initial = true)
            // Starts hidden while visible starts at true, so the first run of the LaunchedEffect
            // moves the target from false to true.
            val visibleState = remember { MutableTransitionState(false) }

            // Re-runs whenever visible changes; the false emitted by close() sets the target to
            // hidden.
            LaunchedEffect(visible) {
                visibleState.targetState = visible
            }

            AppTheme.themedContent {
                ClaimRewardSurfaceContent(this@ClaimRewardActivity, onClaimClickHandler, visibleState, onCloseClickHandler)()
            }
        }

        // Runs after setContent so the content view exists; if it is not found,
        // setFocusListenerEnabled returns without registering anything.
        setFocusListenerEnabled(true)

        // Runs on the view model's main dispatcher in a new scope that is not tied to the activity
        // lifecycle.
        CoroutineScope(viewModel.mainDispatcher).launch {
            viewModel.checkConnection()
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        setFocusListenerEnabled(false)

        viewModel.isClosed = true

        // Обработка закрытия активности
        val communication = try {
            // Throws UninitializedPropertyAccessException when onCreate returned early, so that
            // case maps to null.
            viewModel.communication
        } catch (e: UninitializedPropertyAccessException) {
            null
        }
        // Without a communication the close always counts as forced; otherwise the pending
        // claimErrors value decides, with null meaning no error.
        val error = if (communication == null) {
            ClaimRewardError(ClaimRewardError.Type.FORCE_CLOSED_BY_SYSTEM)
        } else {
            viewModel.claimErrors.value
        }
        // A forced close returns here before any listener call, and its reporting runs on the IO
        // dispatcher with settings and analytics taken from TormeraSdk services.
        if (error?.type == ClaimRewardError.Type.FORCE_CLOSED_BY_SYSTEM) {
            val services = TormeraSdk.getServices(applicationContext)
            val dao = services.getSettings()
            val analytics = services.getAnalytics()
            CoroutineScope(Dispatchers.IO).launch {
                ClaimRewardCoroutine(analytics, error, dao)
            }
            return
        }

        // коммуникация здесь уже инициализирована
        checkNotNull(communication)

        // Оповестить о клаиме или отмене награды
        communication.listener.onUserClaimedRewards(viewModel.claimedRewards.filterNotNull().map { TormeraReward(id = it.id) })

        // Если среди наград были продукты, их нужно оповестить отдельно
        if (viewModel.claimedIds.isNotEmpty()) {
            // Product ids are reported in a separate call, and only when at least one was claimed.
            communication.listener.onUserPurchasedProducts(viewModel.claimedIds)
        }

        // Это не ошибочное закрытие
        if (error == null) {
            // closedByUser false means the application closed the screen, tracked with reason
            // FORCE_CLOSED_BY_APPLICATION; a user close is tracked with a null reason.
            if (!viewModel.closedByUser) { // закрыто приложением
                communication.repository.getAnalytics().track(
                    AnalyticsEvent(
                        "cr_closed",
                        mapOf("reason" to ClaimRewardError.Type.FORCE_CLOSED_BY_APPLICATION.nameBeautified)
                    ),
                    source = ConnectionStatus.OFFLINE
                )
            } else {
                communication.repository.getAnalytics().track(
                    AnalyticsEvent(
                        "cr_closed",
                        mapOf("reason" to null) as Map<String, String>
                    ),
                    source = ConnectionStatus.OFFLINE
                )
            }
            // Success order: listener notified, communication closed, network token cancelled,
            // then the communication removed from the registry.
            communication.listener.onRewardScreenClosed()
            communication.closed()
            viewModel.networkToken.onCancel()
            CommunicationRegistry.removeCommunication(communication)
            return
        }

        // Это было ошибочное закрытие
        communication.listener.onRewardScreenFailed(error)
        communication.closed()

        // трекаем ошибку
        communication.repository.getAnalytics().track(
            AnalyticsEvent.Factory.fromError(error),
            source = ConnectionStatus.OFFLINE
        )

        viewModel.networkToken.onCancel()

        CommunicationRegistry.removeCommunication(communication)
    }

    override fun onPause() {
        super.onPause()

        // Pause reports not busy and resume reports busy; focus changes send the same signal with
        // hasFocus.
        viewModel.onBusyChanged(false)
    }

    override fun onResume() {
        super.onResume()

        hideSystemBars(this)

        viewModel.onBusyChanged(true)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

        // This one method serves both the activity override and the ViewTreeObserver listener
        // registered in onCreate, since both share its signature; emit needs a coroutine, so the
        // body runs on the main dispatcher.
        CoroutineScope(Dispatchers.Main).launch {
            hideSystemBars(this@ClaimRewardActivity)
            focusEvents.emit(hasFocus)
            viewModel.onBusyChanged(hasFocus)
        }
    }

    /**
     * Прячем экран и закрываем активность.
     */
    private fun close() {
        // Emitting false first starts hiding the content, and finish() follows in the same
        // main-thread coroutine.
        CoroutineScope(Dispatchers.Main).launch {
            visibleEvents.emit(false)
            finish()
        }
    }

    private fun handleError(error: ClaimRewardError?) {
        // Finishes on every delivered value, null included; onDestroy reads the same value again
        // to choose how to report the close.
        logger.log("onError - ${error?.type}")

        finish()
    }

    private fun setFocusListenerEnabled(enabled: Boolean) {
        // Uses the root view of the content frame; if the content view is missing, listeners are
        // left untouched.
        val observer = findViewById<FrameLayout>(android.R.id.content)
            ?.rootView?.viewTreeObserver
            ?: return

        if (enabled) {
            observer.addOnWindowFocusChangeListener(this)
        } else {
            observer.removeOnWindowFocusChangeListener(this)
        }
    }

    /**
     * Хайдим системные бары.
     */
    private fun hideSystemBars(context: Context) {
        context
            .findWindow()
            ?.apply {
                // Hides both status and navigation bars; with this behavior a swipe shows them
                // only temporarily.
                WindowInsetsControllerCompat(this, this.decorView).run {
                    hide(WindowInsetsCompat.Type.systemBars())
                    systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                }
            }
    }

    /**
     * Находим окно активности.
     */
    private fun Context.findWindow(): Window? {
        // Unwraps ContextWrapper layers through baseContext until an Activity is found; called
        // with this activity, the first pass returns its window, and a context that is not a
        // wrapper yields null.
        var currentContext = this
        while (currentContext is ContextWrapper) {
            if (currentContext is Activity) {
                return currentContext.window
            }
            currentContext = currentContext.baseContext
        }
        return null
    }
}
