/*
 * Key-value store extension that saves a GameManifest but reads back a ManifestConfig.
 */
package io.tormera.sdk;

public interface ManifestStorageHolder extends KeyValueStore {

    void setSessionStorage(GameManifest gameManifest);

    ManifestConfig getManifestStorage();
}
