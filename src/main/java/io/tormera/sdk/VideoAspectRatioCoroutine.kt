/*
 * Resizes a SurfaceView so the player's video fits inside it without distortion. The sizes are
 * computed in the calling context, and the layout params are applied on the player's main
 * dispatcher. Nothing happens while the player has no media player.
 */
package io.tormera.sdk

import android.media.MediaPlayer
import android.view.SurfaceView
import kotlinx.coroutines.withContext

internal class VideoAspectRatioCoroutine(
    private val videoPlayer: SessionManager,
    private val surfaceView: SurfaceView
) {
    suspend fun run() {
        videoPlayer.mediaPlayer?.apply {
            val aspectRatio = videoWidth.toFloat() / videoHeight.toFloat()
            val width = surfaceView.width
            val height = surfaceView.height
            val viewAspectRatio = width.toFloat() / height.toFloat()
            updateVideoUI(width, height, aspectRatio, viewAspectRatio)
        }
    }

    private suspend fun MediaPlayer.updateVideoUI(
        width: Int,
        height: Int,
        aspectRatio: Float,
        viewAspectRatio: Float
    ) {
        val params = surfaceView.layoutParams
        // A video wider than the view fills the width; for example, a 1000 px wide view at ratio
        // 2.0 gets a height of 500.
        if (aspectRatio > viewAspectRatio) {
            val videoHeight = width / aspectRatio
            params.height = videoHeight.toInt()
            params.width = width
        } else {
            // Otherwise the height is filled; for example, 600 px high at ratio 1.5 gives a width
            // of 900.
            val videoWidth = height * aspectRatio
            params.width = videoWidth.toInt()
            params.height = height
        }
        // Android views may only be changed on the main thread.
        withContext(videoPlayer.mainDispatcher) {
            surfaceView.layoutParams = params
        }
    }
}
