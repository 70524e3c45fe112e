/*
 * Stores typed values under StorageKeys; put only forwards to setValue.
 */
package io.tormera.sdk;

public interface KeyValueStore {
    <T> T getValue(StorageKeys key);

    <T> void setValue(StorageKeys key, T value);

    default <T> void put(StorageKeys key, T value) {
        setValue(key, value);
    }
}
