package io.tormera.sdk;

public interface TrackerConfigSource extends ValueSource<TrackerConfig> {
}
