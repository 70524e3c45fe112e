/*
 * Persisted storage slots, each pairing the name it is stored under with the class of value kept
 * there.
 */
package io.tormera.sdk;

public enum StorageKeys {

    MANIFEST_STORAGE_KEY("ManifestStorage", ManifestConfig.class),

    COOKIE_STORAGE_KEY("CookieStorage", CookieId.class),

    ADJUST_STORAGE_KEY("AdjStorage", AdjustId.class),

    APPSFLYER_STORAGE_KEY("ApfStorage", AppsFlyerId.class),

    /**
     * Both ad picker entries hold AdPickerUsage, so only their names keep the fullscreen and
     * banner records apart; AdPickerType chooses between them.
     */
    FULLSCREEN_AD_PICKER_STORAGE_KEY("AdPickerStorage", AdPickerUsage.class),

    BANNER_AD_PICKER_STORAGE_KEY("BannerAdPickerStorage", AdPickerUsage.class),

    USAGE_STAT_STORAGE_KEY("UsageStatStorage", UsageStat.class),

    BANNER_STORAGE_KEY("BannerStorage", BannerClickUsage.class),

    GENERAL_STORAGE_KEY("GeneralStorage", GeneralStorageData.class),

    PURCHASE_STORAGE_KEY("PurchaseStorage", PurchaseStorageData.class);

    public final Class<?> storageClass;

    public final String storageName;

    StorageKeys(String storageName, Class<?> storageClass) {
        this.storageName = storageName;
        this.storageClass = storageClass;
    }
}
