/*
 * Two playback actions: skip the ad to completion, or pause it.
 */
package io.tormera.sdk;

public enum PlaybackAction {
    SKIP_TO_COMPLETION,
    PAUSE_AD;
}
