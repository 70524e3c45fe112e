// Stand-in for the ad SDK's visibility tracker option (outside code): the event to track.
package org.prebid.mobile.rendering.models.internal;

import org.prebid.mobile.rendering.models.ntv.NativeEventTracker;

public class VisibilityTrackerOption {
    private final NativeEventTracker.EventType eventType;

    public VisibilityTrackerOption(NativeEventTracker.EventType eventType) { this.eventType = eventType; }

    public NativeEventTracker.EventType getEventType() { return eventType; }
}
