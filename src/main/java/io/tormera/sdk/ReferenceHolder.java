/*
 * Holds the latest TrackerConfig in an AtomicReference and serves as both its source and the
 * callback that replaces it. get returns null until accept has run.
 */
package io.tormera.sdk;

import java.util.concurrent.atomic.AtomicReference;

public final class ReferenceHolder implements TrackerConfigSource, Callback<TrackerConfig> {
    public AtomicReference<TrackerConfig> reference = new AtomicReference<>();

    @Override
    public TrackerConfig get() {
        return this.reference.get();
    }

    @Override
    public void accept(TrackerConfig trackerConfig) {
        this.reference.set(trackerConfig);
    }
}
