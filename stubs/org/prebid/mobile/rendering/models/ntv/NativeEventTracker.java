// Stand-in for the ad SDK's event tracker types (outside code).
package org.prebid.mobile.rendering.models.ntv;

public class NativeEventTracker {
    public enum EventType { IMPRESSION }
}
