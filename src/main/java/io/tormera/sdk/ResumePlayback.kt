package io.tormera.sdk

import kotlinx.coroutines.delay

/**
 * Run after the privacy page is opened: after a short delay the privacy prompt is cleared, so
 * playback resumes when the ad window gets its focus back.
 */
internal class ResumePlayback(private val viewModel: PlaybackViewModel) {
    suspend fun run() {
        delay(400)
        viewModel.isErrorShown.value = false
    }
}
