/*
 * Drives a full-screen video ad: it holds the Compose state the screen reads, reacts to player
 * callbacks, user taps and app or network changes, and sends tracking and analytics events. The
 * activity must assign communication, adPlayer, monitorToken, fullscreenBehaviour,
 * skipEnabledTimer and adId before the methods that read them run, since each is lateinit. Player
 * progress walks quartileIndex through start and quartile events, and finishing or skipping sets
 * isAdFinished and calls refreshUi. refreshUi starts the close-button timer, rebuilds the AdState
 * and may arm the banner timer. updateProductMeta must run once before productMeta, uiState or
 * getProductMeta is read, because it creates the state holder.
 */
package io.tormera.sdk

import android.app.Activity
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.tormera.sdk.internal.monitor.AppStateMonitor
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/**
 * Dispatchers can be injected: mainDispatcher runs the loader reset, and ioDispatcher is only
 * exposed through scope.
 */
internal class PlaybackViewModel(
    val mainDispatcher: CoroutineDispatcher = Dispatchers.Main,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) : ViewModel(), PlayerEventListener {
    val logger = TaggedLogger(logTag(PlaybackViewModel::class.java))
    lateinit var adId: String

    // region objects from activity

    lateinit var communication: AdCommunication
    lateinit var adPlayer: VideoPlayer
    lateinit var monitorToken: CallbackRegistry.Subscription
    lateinit var fullscreenBehaviour: FullscreenBehaviour

    // endregion

    // region timer

    lateinit var skipEnabledTimer: CountdownTimer // video player timer
    private var statusTimer: CountdownTimer? = null // show button timer
    private var delayTimer: CountdownTimer? = null // show endscreen timer
    /**
     * Counts the progress events already sent, from 0 to 4. onProgress sends at most one event per
     * call, so a jump from 0.1 to 0.6 sends FIRST_QUARTILE now and MIDPOINT on the next call.
     */
    private var quartileIndex = 0

    // endregion

    // region state

    private lateinit var _productMeta: MutableState<AdState>
    val isBuffering = mutableStateOf(false) // player waiting
    val isEndScreenVisible = mutableStateOf(false) // end screen show
    val isErrorShown = mutableStateOf(false) // error shown

    var isSkipVisible = mutableStateOf(false) // skip button show
    var isSkipAllowed = mutableStateOf(false) // skip button enable

    /**
     * While this is null, toggleMute does nothing.
     */
    var isMuted = mutableStateOf<Boolean?>(null) // user done mute/unmute
    var isAdFinished = mutableStateOf(false) // adplayer finished or skipped
    var isSoundEnabled = mutableStateOf(false) // sound on

    var playbackState = mutableStateOf<PlaybackState>(PlaybackState.PLAYBACK)

    val isPaused = mutableStateOf(false) // player paused
    var isStarted = false
    var isFinished = false
    var isSkipped = false

    var isReady = false

    // endregion

    // region state flows

    var isLoaderShown = mutableStateOf(false) // app waiting
    val showErrorEvents = MutableLiveData<ShowError>()

    val isEndScreenPending = mutableStateOf(false) // end screen pending
    var playbackProgress = mutableStateOf(0f) // current run point
    /**
     * Starts at 1, and onProgress replaces it whenever the reported duration differs.
     */
    var videoDuration = mutableStateOf(1f) // whole video lengths

    /**
     * Always the inverse of isSoundEnabled; handleAppStateChange writes both together.
     */
    val soundOffFlow = MutableStateFlow(false)

    // endregion

    fun getProductMeta(): State<AdState> {
        // Reading this before the first updateProductMeta throws, because the lateinit holder is
        // not yet set.
        return _productMeta
    }

    /**
     * Renames the JVM getter so it does not clash with getProductMeta().
     */
    @get:JvmName("productMetaProperty")
    val productMeta: State<AdState> get() = _productMeta
    val scope: CoroutineContext get() = ioDispatcher
    val uiContext: CoroutineContext get() = mainDispatcher
    val uiState: State<AdState> get() = _productMeta
    val progressRatio: Float get() = ProgressRatioProvider(this)()

    // A click is taken only while no loader from an earlier click is shown.
    val canProcessClick: Boolean get() = !isLoaderShown.value
    // The offline dialog flag: a click with sound off opens it.
    val ctaHandled get() = isEndScreenVisible

    fun forceHideLoader() {
        isLoaderShown.value = false
    }

    // region user actions

    fun onClaimLaterClick(activity: Activity) {
        logger.debug { "onClaimLaterClick - adId = $adId" }
        // Drops any pending banner timer first, so it cannot pause playback or mark the end screen
        // pending after the claim starts.
        cancelDelayedTimer()
        isFinished = true

        fullscreenBehaviour.claimReward(activity, ClickSource.AUTO)
    }

    fun onCloseClick(activity: Activity) {
        logger.debug { "onCloseClick" }

        // Close acts only once skip is allowed and the end screen is not showing; otherwise the
        // tap is ignored.
        if (isSkipAllowed.value && playbackState.value != PlaybackState.ENDSCREEN) {
            // Below 30000 ms on the watch timer, the tap installs an action listener and returns
            // without closing. A later SKIP action runs onSkipClick, and SHOW_ENDSCREEN pauses
            // playback and shows buffering.
            if (skipEnabledTimer.elapsedMillis < MINIMUM_WATCH_LIMIT) {
                fullscreenBehaviour.setActionListener(
                    block = { action ->
                        when (action) {
                            AdActionType.SKIP -> onSkipClick(activity)
                            AdActionType.SHOW_ENDSCREEN -> {
                                pausePlayback()
                                isBuffering.value = true
                            }
                        }
                    }
                )
                return
            }

            // Past the limit the ad counts as finished but not skipped, so refreshUi may pause
            // fullscreenBehaviour, and the activity closes only when fullscreenBehaviour is not
            // completed.
            logger.debug { "finish because of soft skip" }
            isAdFinished.value = true
            isBuffering.value = false
            refreshUi()

            if (!fullscreenBehaviour.isCompleted) {
                finishActivity(activity)
            }
        }
    }

    fun handleAdAction(activity: Activity, action: GestureType) {
        val state = playbackState.value
        logger.debug { "handleAdAction - adId = $adId, state = $state" }

        val source = when (state) {
            PlaybackState.PLAYBACK -> ClickSource.OVERLAY
            PlaybackState.ENDSCREEN -> ClickSource.ENDSCREEN
        }
        fullscreenBehaviour.handleAction(activity, action, source)

        // overlay/banner click -> sound on check
        if (isSoundEnabled.value) {
            // With sound on, the loader blocks clicks for 1.5 s and the banner timer is dropped.
            // With sound off, the click raises the end screen flag and pauses playback instead.
            hideLoaderAfterDelay()
            cancelDelayedTimer()
        } else {
            logger.debug { "action cancelled by soundFlag" }
            isEndScreenVisible.value = true
            pausePlayback()
        }
    }

    fun toggleMute() {
        logger.debug { "toggleMute" }
        // Example: null returns at once, while false becomes true and mutes the player.
        val muted = isMuted.value ?: return
        val mute = !muted
        isMuted.value = mute
        adPlayer.setMuted(mute)
    }

    fun startSkipCountdown() {
        // An existing timer is restarted as is, so it keeps the timeout chosen from the sound
        // state when it was first created.
        if (statusTimer != null) {
            statusTimer!!.start()
        } else {
            val metaConfig = communication.configProvider

            // Seconds are converted to milliseconds: with no config this gives 5000 ms with sound
            // on and 1000 ms with sound off.
            val timeOut = (if (isSoundEnabled.value) {
                metaConfig.metaConfig?.adCompletionCloseDelay ?: COMPLETION_CLOSE_DELAY_SEC
            } else {
                metaConfig.metaConfig?.adCompletionOfflineCloseDelay ?: COMPLETION_OFFLINE_CLOSE_DELAY_SEC
            }) * 1000L

            statusTimer = CountdownTimer(
                timeOut,
            ) {
                val soundFlag = isSoundEnabled.value

                val dataReady = fullscreenBehaviour.canSkip()
                val allowClose = communication.configProvider.isCloseAllowed

                // The skip button appears when sound is on or when a claim is not possible. It
                // stays hidden only when sound is off, data is ready and close is allowed, which
                // is the same case in which updateProductMeta offers a claim.
                if (soundFlag || !dataReady || !allowClose) {
                    isSkipVisible.value = true
                }
            }.also {
                it.start()
            }
        }
    }

    fun onSkipClick(activity: Activity) {
        logger.debug { "onSkipClick" }

        val r = communication.repository

        // Reports show_aborted with the skipped reason and then the SKIP event. isSkipped is set
        // before refreshUi, so refreshUi leaves fullscreenBehaviour unpaused.
        val data = AnalyticEventMeta("show_aborted", mapOf("reason" to (ShowError.Type.SKIPPED.nameBeautified)))
        r.analytics.track(data, communication.ad)

        r.adService.show(AdEventType.SKIP, communication.ad, null, null)
        isSkipped = true

        logger.debug { "finished because of hard skip" }
        isAdFinished.value = true
        isBuffering.value = false
        refreshUi()

        if (!fullscreenBehaviour.isCompleted) {
            finishActivity(activity)
        }
    }

    // endregion

    // region helpers

    fun resumeIfAllowed() {
        logger.debug { "resumeIfAllowed" }
        // Any of these flags keeps the player paused, so callers can ask for a resume without
        // checking the flags themselves.
        if (isBuffering.value || isEndScreenVisible.value || isErrorShown.value || isEndScreenPending.value) {
            logger.debug { "skip resume" }
            return
        }
        adPlayer.play()
        isPaused.value = false
        // The watch timer restarts with the player, and pausePlayback cancels it.
        skipEnabledTimer.start()

        // Once the ad has finished, resuming also restarts the close-button timer.
        if (isAdFinished.value) {
            startSkipCountdown()
        }
    }

    fun pausePlayback() {
        logger.debug { "pausePlayback" }
        adPlayer.pause()
        isPaused.value = true
        skipEnabledTimer.cancel()

        // The close-button timer is cancelled only after the ad has finished, matching
        // resumeIfAllowed.
        if (isAdFinished.value) {
            statusTimer?.cancel()
        }
    }

    // Back online: the show's interaction tracker reports the online impression (once per show).
    fun sendTrackingEvents() {
        communication.monetizationManager.trackOnlineOpportunity()
    }

    fun hideLoaderAfterDelay() {
        // Each call starts its own coroutine that is not tied to the ViewModel. If two calls come
        // 1 s apart, the first one's reset hides the loader 0.5 s after the second call.
        isLoaderShown.value = true

        CoroutineScope(mainDispatcher).launch {
            delay(LOADER_PAUSE_MS)
            isLoaderShown.value = false
        }
    }

    fun updateProductMeta() {
        // playbackState is left unchanged only when the ad finished by a skip while
        // fullscreenBehaviour is not completed. Otherwise it becomes ENDSCREEN after the ad
        // finishes and PLAYBACK before.
        if (fullscreenBehaviour.isCompleted || !isAdFinished.value || !isSkipped) {
            playbackState.value = if (isAdFinished.value) PlaybackState.ENDSCREEN else PlaybackState.PLAYBACK
        }

        val cachedRewards = communication.rewardsManager.getCachedAds().filter {
            !it.isClaimed
        }

        val dataReady = fullscreenBehaviour.canSkip()
        val allowClose = communication.configProvider.isCloseAllowed
        val adViewFactory = fullscreenBehaviour.getAdViewFactory()
        // A claim is offered only with sound off: data ready and close allowed with sound on gives
        // false.
        val claimAvailable = dataReady && allowClose && !isSoundEnabled.value

        val state = AdState(
            claimAvailable,
            adViewFactory.loadDefaultImage(communication.imageLoader),
            cachedRewards.size,
            adViewFactory,
        )

        // first call creates the state holder, later calls update it
        if (this::_productMeta.isInitialized) {
            _productMeta.value = state
        } else {
            _productMeta = mutableStateOf(state)
        }
    }

    fun cancelDelayedTimer() {
        delayTimer?.cancel()
        delayTimer = null
    }

    fun refreshUi() {
        logger.debug { "refreshUi" }
        startSkipCountdown()
        updateProductMeta()

        // The banner timer is armed only when banners are enabled and no timer is pending. With no
        // config the delay is 3 × 1000 = 3000 ms.
        if (communication.let { it.configProvider.isBannerEnabled && delayTimer == null }) {
            val time = (communication.configProvider.metaConfig?.adCompletionAutomaticAppsheetDelay
                ?: COMPLETION_AUTOMATIC_APPSHEET_DELAY_SEC) * 1000L

            delayTimer = CountdownTimer(time) {
                // When the block runs, the pending flag follows the sound state and playback
                // pauses only if the flag is set. Clearing delayTimer then lets a later refreshUi
                // arm a new timer.
                isEndScreenPending.value = isSoundEnabled.value

                if (isEndScreenPending.value) {
                    pausePlayback()
                }
                cancelDelayedTimer()
            }.also { it.start() }
        }
        // A natural finish or soft close pauses fullscreenBehaviour, but a hard skip does not.
        if (isAdFinished.value && !isSkipped) {
            fullscreenBehaviour.pause()
        }
    }

    fun finishActivity(activity: Activity) {
        isFinished = true
        activity.finish()
    }

    // endregion

    // region player callbacks and handlers

    override fun onStart() {
        if (!isAdFinished.value) {
            // Nothing starts after the ad has finished, so a replayed start event cannot restart
            // the watch timer.
            skipEnabledTimer.start()

            val shouldMute = communication.configProvider
                .metaConfig?.playbackMuteByDefaultEnabled
                ?: MUTE_ON_START

            if (shouldMute) {
                // The flag is set to false first because toggleMute ignores null, so toggleMute
                // then flips it to true and mutes the player.
                isMuted.value = false
                toggleMute()
            }
        }
    }

    override fun onProgress(progress: Float, duration: Float) {
        if (!isAdFinished.value) {
            if (duration != videoDuration.value) {
                videoDuration.value = duration
            }
            playbackProgress.value = progress

            // played share rounded to two decimals
            val videoState = Math.rint((progress / duration).toDouble() * 100.0) / 100.0

            val ad = communication.ad
            val r = communication.repository

            // Only the event matching the current quartileIndex can fire, so the events always go
            // out in order.
            val event = when {
                quartileIndex == 0 && videoState > 0 -> VideoEvent.START.also {
                    quartileIndex++
                }

                quartileIndex == 1 && videoState >= 0.25 -> VideoEvent.FIRST_QUARTILE.also {
                    quartileIndex++
                }

                quartileIndex == 2 && videoState >= 0.5 -> VideoEvent.MIDPOINT.also {
                    quartileIndex++
                }

                quartileIndex == 3 && videoState >= 0.75 -> VideoEvent.THIRD_QUARTILE.also {
                    quartileIndex++
                }

                else -> null
            }

            if (event != null) {
                logger.debug { "onPlaying - ${event.name}" }
                // Each event is reported three ways: as the tracking event, as a playback_
                // analytics event and to the show listener.
                r.adService.show(event.trackingEvent, ad, null, null)

                r.analytics.track(
                    AnalyticEventMeta("playback_${event.playbackEvent.raw()}"),
                    ad,
                )
                communication.listener.onShowPlaybackEvent(event.playbackEvent)

                // Only START also notifies fullscreenBehaviour.
                if (event == VideoEvent.START) {
                    fullscreenBehaviour.onStart()
                }
            }
        }
    }

    // complete
    override fun onFinished() {
        // After a skip, a soft close or an earlier finish, the completion events are not sent.
        if (isAdFinished.value) {
            return
        }
        logger.debug { "onFinish - adId = $adId" }
        isAdFinished.value = true

        val r = communication.repository
        val ad = communication.ad
        r.analytics.track(AnalyticsEvent.ShowEvents.createShowComplete(null), ad)
        r.adService.show(AdEventType.VIDEO_END, ad, null, null)
        refreshUi()
    }

    // error
    override fun onError(showError: ShowError) {
        logger.debug { "onError - adId = $adId, showError = ${showError.type}" }
        // Only posts the error to observers; no other state changes here.
        showErrorEvents.value = showError
    }

    // endregion

    // region lifecycle events

    override fun onCleared() {
        super.onCleared()
        // Without communication set, the release steps are skipped.
        if (!this::communication.isInitialized) {
            return
        }
        adPlayer.release()
        monitorToken.onCancel()
        fullscreenBehaviour.release()
    }

    // endregion

    companion object {
        private const val MINIMUM_WATCH_LIMIT = 30000L
        private const val COMPLETION_CLOSE_DELAY_SEC = 5
        private const val COMPLETION_OFFLINE_CLOSE_DELAY_SEC = 1
        private const val COMPLETION_AUTOMATIC_APPSHEET_DELAY_SEC = 3
        private const val LOADER_PAUSE_MS = 1500L
        private const val MUTE_ON_START = false

        /**
         * Called with each new app state; it may suspend for 200 ms in the banner branch.
         */
        suspend fun handleAppStateChange(viewModel: PlaybackViewModel, stateQuad: AppState) {
            viewModel.apply {
                // Any state other than foreground pauses the ad and ends the handling there.
                if (stateQuad.app.type != AppStateMonitor.State.Type.FOREGROUND) {
                    logger.debug { "detect app background" }
                    pausePlayback()
                    return
                }

                // A foreground state that arrives before the UI is ready keeps playback paused and
                // skips the sound update.
                if (!isReady) {
                    logger.debug { "detect app foreground before ui ready - pause video" }
                    pausePlayback()
                    return
                }

                resumeIfAllowed()

                stateQuad.let {
                    // network change -> sound on/off
                    isSoundEnabled.value = it.network.isConnected
                    soundOffFlow.value = !isSoundEnabled.value

                    if (it.network.isConnected) {
                        logger.debug { "reason: network => hide pending endcard" }
                        // reset banner
                        isEndScreenVisible.value = false
                        // The end screen flag is cleared first, so this second resume can succeed
                        // where the one above was blocked by it.
                        resumeIfAllowed()
                        sendTrackingEvents()
                    } else {
                        // Going offline drops any pending end screen, so it cannot block a later
                        // resume.
                        isEndScreenPending.value = false
                    }

                    // Only an app trigger with reason OTHER, while online with banners enabled,
                    // marks the end screen pending. Playback is paused, then paused again after
                    // 200 ms, before the flag is set.
                    if (it.trigger == EventSource.APP && it.app.reason == AppStateMonitor.State.Reason.OTHER && it.network.isConnected && communication.configProvider.isBannerEnabled) {
                        logger.debug { "reason: other => pending endcard" }
                        pausePlayback()
                        delay(200)
                        pausePlayback()
                        isEndScreenPending.value = true
                    }
                }
            }
        }
    }
}
