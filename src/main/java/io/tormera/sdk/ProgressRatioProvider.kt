/*
 * Supplies playback progress as a fraction of video duration, capped at 1.
 */
package io.tormera.sdk

internal class ProgressRatioProvider(
    private val source: PlaybackViewModel
) :
    () -> Float {
    /**
     * For example, progress 30 over duration 20 gives 1.5, which is capped to 1.0.
     */
    override fun invoke(): Float =
        (source.playbackProgress.value / source.videoDuration.value).coerceAtMost(1F)
}
