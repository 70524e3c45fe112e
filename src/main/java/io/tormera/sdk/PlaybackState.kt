package io.tormera.sdk

/**
 * What the ad screen shows: the video (PLAYBACK) or the end screen (ENDSCREEN).
 */
enum class PlaybackState {
    PLAYBACK, ENDSCREEN
}
