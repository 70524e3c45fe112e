/*
 * Video playback milestones. Each one pairs the player's PlaybackEvent with the AdEventType
 * reported for it, covering start, first quartile, midpoint and third quartile.
 */
package io.tormera.sdk;

public enum VideoEvent {

    START(PlaybackEvent.START, AdEventType.VIDEO_START),

    FIRST_QUARTILE(PlaybackEvent.FIRST_QUARTILE, AdEventType.VIDEO_1ST_QUARTILE),

    MIDPOINT(PlaybackEvent.MIDPOINT, AdEventType.VIDEO_MIDPOINT),

    THIRD_QUARTILE(PlaybackEvent.THIRD_QUARTILE, AdEventType.VIDEO_3RD_QUARTILE);

    public final PlaybackEvent playbackEvent;
    public final AdEventType trackingEvent;

    VideoEvent(PlaybackEvent playbackEvent, AdEventType trackingEvent) {
        this.playbackEvent = playbackEvent;
        this.trackingEvent = trackingEvent;
    }
}
