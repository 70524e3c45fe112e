/*
 * Defaults isEnabled for every AdStorage to a lookup of the key in the stored list of banner ids
 * clicked offline.
 */
package io.tormera.sdk

interface AdStorage : ManifestStorageHolder, AdSession, AdPickerHolder, KeyValueStore, FlagStore, GeneralStorageHolder, PurchaseStorageHolder {
    override fun isEnabled(key: String): Boolean = AdStorageDefaults.isBannerStored(this, key)

    object AdStorageDefaults {
        fun isBannerStored(storage: AdStorage, bannerId: String): Boolean {
            // Assumes the storage is an AppStorage; other implementations fail this cast.
            val bannerUsage = (storage as AppStorage).getValue<BannerClickUsage>(StorageKeys.BANNER_STORAGE_KEY)
            // A missing usage record or list gives false.
            val list: List<String> = bannerUsage?.clickedOfflineBannerIdList ?: return false
            return list.contains(bannerId)
        }
    }
}
