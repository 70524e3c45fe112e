package io.tormera.sdk

import kotlinx.coroutines.withContext

/**
 * Prepares the session's media player from its URL, fits the surface to the video, marks the
 * session ready on the main dispatcher, then reports progress until the session stops.
 */
internal class SessionRefreshJob(private val owner: SessionManager) {
    suspend operator fun invoke() {
        val player = owner.mediaPlayer ?: return
        player.setDataSource(owner.url)
        player.prepare()
        owner.surfaceView?.takeIf { it.layoutParams != null }?.let { VideoAspectRatioCoroutine(owner, it).run() }
        withContext(owner.mainDispatcher) { owner.onPrepared() }
        ProgressPoller(owner).poll()
    }
}
