/*
 * Key-value store extension that saves and reads one GeneralStorageData record.
 */
package io.tormera.sdk;

public interface GeneralStorageHolder extends KeyValueStore {

    void setGeneralStorage(GeneralStorageData generalStorageData);

    GeneralStorageData getGeneralStorage();
}
