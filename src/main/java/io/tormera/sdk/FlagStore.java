/*
 * Key-value store of boolean flags set and read by string key, with a reset call.
 */
package io.tormera.sdk;

public interface FlagStore extends KeyValueStore {

    void setFlag(String key, boolean value);

    boolean isEnabled(String key);

    void reset();
}
