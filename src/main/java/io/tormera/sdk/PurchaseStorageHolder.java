/*
 * Key-value store extension that saves and reads one PurchaseStorageData record.
 */
package io.tormera.sdk;

public interface PurchaseStorageHolder extends KeyValueStore {

    void setPurchaseStorage(PurchaseStorageData purchaseStorageData);

    PurchaseStorageData getPurchaseStorage();
}
