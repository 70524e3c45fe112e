/*
 * Adds a readable and writable UsageStat config to the KeyValueStore contract.
 */
package io.tormera.sdk;

public interface AdSession extends KeyValueStore {
    UsageStat getConfig();

    void setConfig(UsageStat config);
}
