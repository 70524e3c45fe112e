package io.tormera.sdk

import android.media.MediaPlayer
import android.view.SurfaceHolder
import android.view.SurfaceView
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * The VideoPlayer of a VAST ad: plays the ad's video file from [url] through a MediaPlayer.
 */
class SessionManager(
    val url: String,
    private val handlerFactory: VastSessionHandlerFactory,
    val mainDispatcher: CoroutineDispatcher,
) : VideoPlayer {
    var mediaPlayer: MediaPlayer? = null
    var surfaceView: SurfaceView? = null
    val stopped = AtomicBoolean(false)
    var progressListener: PlayerEventListener? = null
    var isReady = false
    var isStarted = false
    private var isMuted = false
    private var playWhenReady = false
    private var startReported = false
    private val job = SupervisorJob()

    fun sessionContext(): CoroutineContext = job + Dispatchers.IO + handlerFactory.create(this)

    override fun attachSurface(surfaceView: SurfaceView, surfaceHolder: SurfaceHolder?) {
        if (stopped.get()) return
        this.surfaceView = surfaceView
        // A destroyed surface (null holder) only detaches the display.
        mediaPlayer?.setDisplay(surfaceHolder)
        if (surfaceHolder == null || isStarted) return
        mediaPlayer = MediaPlayer().apply {
            setDisplay(surfaceHolder)
            setOnCompletionListener { onPlaybackEnded() }
            setOnErrorListener { _, what, extra ->
                onSessionError(IllegalStateException("media player error $what/$extra"))
                true
            }
        }
        LaunchStateJob(this)()
    }

    override fun setPlayerListener(playerEventListener: PlayerEventListener?) {
        progressListener = playerEventListener
    }

    override fun setMuted(isMuted: Boolean) {
        this.isMuted = isMuted
        if (isReady) applyVolume()
    }

    // Starts or resumes playback, at once when prepared, otherwise as soon as it is.
    override fun play() {
        playWhenReady = true
        if (isReady && !stopped.get()) startPlayback()
    }

    // Pauses playback; a later play() resumes it.
    override fun pause() {
        playWhenReady = false
        if (isReady && !stopped.get() && mediaPlayer?.isPlaying == true) mediaPlayer?.pause()
    }

    // Releases the player and ends the session; the player cannot be used again.
    override fun release() {
        stopped.set(true)
        job.cancel()
        mediaPlayer?.release()
        mediaPlayer = null
        isReady = false
    }

    // Called on the main dispatcher once the media player is prepared.
    fun onPrepared() {
        if (stopped.get()) return
        isReady = true
        applyVolume()
        if (playWhenReady) startPlayback()
    }

    fun onPlaybackEnded() {
        if (stopped.getAndSet(true)) return
        CoroutineScope(mainDispatcher).launch { progressListener?.onFinished() }
    }

    fun onSessionError(e: Throwable) {
        if (stopped.getAndSet(true)) return
        val type = if (e is java.io.IOException) ShowError.Type.MEDIA_FILE_NOT_FOUND else ShowError.Type.MEDIA_PLAYER_ERROR
        CoroutineScope(mainDispatcher).launch { progressListener?.onError(ShowError(type, e.message)) }
    }

    private fun startPlayback() {
        mediaPlayer?.start()
        if (!startReported) {
            startReported = true
            progressListener?.onStart()
        }
    }

    private fun applyVolume() {
        val volume = if (isMuted) 0f else 1f
        mediaPlayer?.setVolume(volume, volume)
    }
}
