package io.tormera.sdk

import android.app.Activity
import io.tormera.sdk.internal.monitor.AppStateMonitor
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.withLock

/**
 * Contains common fullscreen ad show logic.
 */
internal abstract class BaseShow(
    behaviourContext: RewardedAdPresenter,
    logger: Logger,
) : AbstractRewardAd(behaviourContext, logger),
    FullscreenBehaviour {
    var activity: Activity? = null
    var completed = false

    val listener: ShowListener = behaviourContext.listener

    /**
     * Contains a subscription to app state changes.
     *
     * Subscription is allocated in [onStart] and released in [release].
     */
    private var stateSubscription: CallbackRegistry.Subscription? = null

    override fun onStart() {
        // Sync the tracked reward with the current connection state.
        onConnectionChanged(isConnected = isMonitorEnabled)

        if (isMonitorEnabled) {
            reset()
        }

        // Only a return to the foreground that is not caused by APP_SHEET re-enters the ad. That
        // work runs on the main dispatcher. Nothing happens while no activity is held, that is,
        // before showAd or after release.
        stateSubscription = monitor.register { state ->
            val isIssuedByApplication = state.app.type == AppStateMonitor.State.Type.FOREGROUND &&
                    state.app.reason != AppStateMonitor.State.Reason.APP_SHEET

            if (isIssuedByApplication) {
                CoroutineScope(mainDispatcher).launch {
                    activity?.run {
                        ActivityResumeLambda(state, this@BaseShow)()
                    }
                }
            }
        }
    }

    override fun release() {
        stateSubscription?.unsubscribe()
        activity = null
    }

    override fun showAd(activity: Activity, action: ButtonScope, clickSource: ClickSource) {
        // Stored before the base show runs, so foreground callbacks can reach this activity.
        this.activity = activity

        super.showAd(activity, action, clickSource)
    }

    override fun recordClick(activity: Activity, clickSource: ClickSource) {
        CoroutineScope(ioDispatcher).launch {
            log.trace {
                "Click action from $clickSource is detected. " +
                        "isConnected=$isMonitorEnabled, isSuccess=$completed"
            }

            // The click source is recorded before the activity closes. finish runs on the main
            // dispatcher.
            setClickSourceIfAllowed(clickSource)

            withContext(mainDispatcher) {
                activity.finish()
            }
        }
    }

    override fun onCompletion() {
        log.trace { "onCompletion - isConnected = $isMonitorEnabled" }
        completed = true
    }

    fun ShowError.handleShowError() {
        // A forced close by the application counts as a completed show.
        if (type == ShowError.Type.FORCE_CLOSED_BY_APPLICATION) {
            listener.onShowCompleted()
            return
        }

        listener.onShowFailed(this)
    }

    fun onConnectionChanged(isConnected: Boolean) {
        CoroutineScope(ioDispatcher).launch {
            // The connection state is used as the completion flag.
            updateShowState(completed = isConnected)
        }
    }

    override suspend fun updateShowState(completed: Boolean) {
        // Under the mutex there is at most one pending reward. Without one, and while neither
        // completed nor started, a record is created and cached. With one, completion or start
        // processes it and clears it. Any other combination leaves the state unchanged.
        stateMutex.withLock {
            val currentReward = reward
            val started = adStarted.get()

            log.trace {
                "Update reward state completed = $completed "
            }

            if (currentReward == null && !completed && !started) {
                val record = createRecord()
                rewardProcessor.cacheAd(record)
                reward = record
            } else if (currentReward != null && (completed || started)) {
                rewardProcessor.processAd(currentReward)
                reward = null
            }
        }
    }

    /**
     * Time is in epoch milliseconds.
     */
    open fun createRecord() = Reward(
        ad,
        false,
        Date().time,
        clickSource,
        isMonitorEnabled
    )

    /** The ad's own show settings (rewarded presenters: showConfig, skippable ones: settings). */
    fun showConfig() = ShowSettings(ad.advertising)
    fun settings() = showConfig()

    /** A show counts as completed once onCompletion (the view model's pause) ran. */
    override val isCompleted: Boolean get() = completed

    /** Before a click is shown: the pending offline reward is processed, as with a started ad. */
    override suspend fun prepareAd(monitorEnabled: Boolean) = updateShowState(monitorEnabled)

    // The names this class uses for AbstractRewardAd's members.
    private val log get() = logger
    private val stateMutex get() = mutex
    private val adStarted get() = started
    private val rewardProcessor get() = rewardsManager
}
