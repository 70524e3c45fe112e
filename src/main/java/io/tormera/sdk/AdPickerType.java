/*
 * Ad picker categories, each bound to the StorageKeys entry under which its usage record is kept.
 */
package io.tormera.sdk;

public enum AdPickerType {

    BANNER(StorageKeys.BANNER_AD_PICKER_STORAGE_KEY),

    FULLSCREEN(StorageKeys.FULLSCREEN_AD_PICKER_STORAGE_KEY);

    public final StorageKeys storageKey;

    AdPickerType(StorageKeys storageKey) {
        this.storageKey = storageKey;
    }
}
