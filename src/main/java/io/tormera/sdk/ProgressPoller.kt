/*
 * Polls the owner's media player from a coroutine and sends position and duration to the progress
 * listener on the main dispatcher. It ends playback once the position passes the duration and
 * returns as soon as the owner is stopped.
 */
package io.tormera.sdk

import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlin.time.Duration.Companion.seconds

class ProgressPoller(private val owner: SessionManager) {

    // Reports playback progress about 33 times per second until the owner is stopped.
    suspend fun poll() {
        if (owner.stopped.get()) return
        // Duration is read once, before the loop. A missing player or a throwing call gives 1f
        // instead.
        val durationMs = try {
            owner.mediaPlayer?.duration?.toFloat()
        } catch (e: Exception) {
            null
        } ?: 1f

        while (!owner.stopped.get()) {
            delay(1.seconds / 33)
            val isPlaying = try {
                owner.mediaPlayer?.isPlaying
            } catch (e: Exception) {
                false
            }
            if (isPlaying == true) {
                val positionMs = try {
                    owner.mediaPlayer?.currentPosition?.toFloat()
                } catch (e: Exception) {
                    null
                } ?: 1f
                // For example, with a duration of 30000 and a position of 30301 the overrun is
                // 301, so onPlaybackEnded runs and no final progress is reported.
                if (positionMs - durationMs > 300f) {
                    owner.onPlaybackEnded()
                    return
                }
                withContext(owner.mainDispatcher) {
                    owner.progressListener?.onProgress(positionMs, durationMs)
                }
            }
        }
    }
}
