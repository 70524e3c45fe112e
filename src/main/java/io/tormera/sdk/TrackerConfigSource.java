/*
 * ValueSource for TrackerConfig whose getTrackerConfig returns get().
 */
package io.tormera.sdk;

public interface TrackerConfigSource extends ValueSource<TrackerConfig> {
    default TrackerConfig getTrackerConfig() {
        return get();
    }
}
