package io.tormera.sdk

import android.app.Activity

/**
 * The presenter AdActivity picks for a fullscreen ad. The rewarded presenters (AbstractAd) and
 * the skippable ones (SkippableAdScreen) each implement one member of the pairs duration /
 * getCloseDelay, pauseAd / skipToCompletion and onShowFinished / onShowError; the other member
 * falls back on it.
 */
internal interface FullscreenBehaviour : AdBehaviour {
    val isCompleted: Boolean

    fun recordClick(activity: Activity, clickSource: ClickSource)
    fun onStart()
    /**
     * The view model's name for onCompletion (the one presenter member left for it): refreshUi
     * runs it once the ad has finished (played out or soft-skipped), not after a hard skip.
     */
    fun pause(): Unit = onCompletion()
    fun release()
    fun onCompletion()
    suspend fun updateShowState(completed: Boolean)

    val duration: Int get() = getCloseDelay()
    fun getCloseDelay(): Int = duration
    fun pauseAd(action: (PlaybackAction) -> Unit): Unit = skipToCompletion(action)
    fun skipToCompletion(action: (PlaybackAction) -> Unit): Unit = pauseAd(action)
    fun onShowFinished(e: ShowError?): Unit = onShowError(e)
    fun onShowError(error: ShowError?): Unit = onShowFinished(error)

    /**
     * Rewarded ads always start on their own; a skippable one may wait behind the
     * continue-watching dialog.
     */
    fun isAutoStart(): Boolean = true

    fun startsBuffering(): Boolean = !isAutoStart()

    /** Whole video for a rewarded ad, the close delay for a skippable one. */
    fun getDurationSeconds(): Int = duration

    fun canSkip(): Boolean = isReady

    fun getAdViewFactory(): AdViewFactory = scope

    fun handleAction(activity: Activity, action: GestureType, source: ClickSource): Unit = showAd(activity, action, source)

    /** Claim later: the click source is kept with the offline reward and the activity closes. */
    fun claimReward(activity: Activity, source: ClickSource): Unit = recordClick(activity, source)

    /**
     * Close before the minimum watch time: a rewarded ad pauses and asks (SHOW_ENDSCREEN), a
     * skippable one skips (SKIP); pauseAd reaches skipToCompletion on the skippable side.
     */
    fun setActionListener(block: (AdActionType) -> Unit) {
        val relay: (PlaybackAction) -> Unit = {
            block(if (it == PlaybackAction.PAUSE_AD) AdActionType.SHOW_ENDSCREEN else AdActionType.SKIP)
        }
        pauseAd(relay)
    }
}

/** What every ad presenter has, the banner's (AbstractRewardAd) included. */
internal interface AdBehaviour {
    val scope: AdViewFactory
    val isReady: Boolean

    fun showAd(activity: Activity, action: GestureType, clickSource: ClickSource)
}
