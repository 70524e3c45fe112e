/*
 * Stores SDK state in SharedPreferences as one JSON value per StorageKeys entry, and reads it back
 * with TormeraSdk.gson into the class that key names. Every typed getter goes through getValue,
 * which first looks for stored keys that no StorageKeys entry names. If it finds any, it runs
 * migrateKeys before reading. General, purchase and ad-picker getters fall back to empty defaults,
 * while the manifest and usage-stat getters return null.
 */
package io.tormera.sdk

import android.content.SharedPreferences
import com.google.gson.JsonSyntaxException
import io.tormera.sdk.StorageKeys.*
import java.util.Date

internal class AppStorage(
    private val preferences: SharedPreferences,
    private val logger: Logger
): AdStorage {
    override fun getGeneralStorage(): GeneralStorageData {
        return getValue<GeneralStorageData>(GENERAL_STORAGE_KEY) ?: GeneralStorageData(null)
    }

    override fun setGeneralStorage(generalStorageData: GeneralStorageData) {
        put(GENERAL_STORAGE_KEY, generalStorageData)
    }

    override fun getManifestStorage(): ManifestConfig? {
        return getValue<ManifestConfig>(MANIFEST_STORAGE_KEY)
    }

    override fun setSessionStorage(manifest: GameManifest) {
        // The timeout is in seconds and defaults to 3600, so by default the stored expiry is
        // 3,600,000 ms, or one hour, after now.
        val sessionTimeout = manifest.config.sessionTimeout ?: 3600
        val expireTimeout: Date = Date(Date().time + sessionTimeout * 1000)
        put(MANIFEST_STORAGE_KEY, ManifestConfig(
            expireTimeout,
            manifest
        ))
    }

    override fun getPurchaseStorage(): PurchaseStorageData {
        return getValue<PurchaseStorageData>(PURCHASE_STORAGE_KEY) ?: PurchaseStorageData()
    }

    override fun setPurchaseStorage(purchaseStorageData: PurchaseStorageData) {
        put(PURCHASE_STORAGE_KEY, purchaseStorageData)
    }

    /**
     * Reads the stored banner id list, adds the id for true or removes it for false, and writes
     * the whole list back. With nothing stored, the list starts empty.
     */
    override fun setFlag(bannerId: String, flag: Boolean) {
        val bannerStorage: BannerClickUsage? = getValue<BannerClickUsage>(BANNER_STORAGE_KEY)
        val bannerIds = bannerStorage?.clickedOfflineBannerIdList ?: mutableListOf()

        if (flag) {
            bannerIds.add(bannerId)
        } else {
            bannerIds.remove(bannerId)
        }

        put(BANNER_STORAGE_KEY, BannerClickUsage(bannerIds))
    }

    override fun getConfig(): UsageStat? {
        return getValue<UsageStat>(USAGE_STAT_STORAGE_KEY)
    }

    override fun setConfig(usageStat: UsageStat) {
        put(USAGE_STAT_STORAGE_KEY, usageStat)
    }

    override fun getAdPicker(type: AdPickerType): AdPickerUsage {
        // Each AdPickerType has its own key. A missing or unreadable entry gives an empty
        // insertion-ordered set.
        return getValue<AdPickerUsage>(type.storageKey) ?: AdPickerUsage(linkedSetOf())
    }

    override fun setAdPicker(type: AdPickerType, usage: AdPickerUsage) {
        put(type.storageKey, usage)
    }

    /**
     * Only the banner click list is cleared, and every other key keeps its value.
     */
    override fun reset() {
        put(BANNER_STORAGE_KEY, BannerClickUsage(ArrayList()))
    }

    override fun <T> setValue(key: StorageKeys, o: T) {
        preferences.putJson(key, o)
    }

    override fun <T> getValue(key: StorageKeys): T? {
        // A key counts as old when its name matches no StorageKeys storageName. This runs on every
        // read, so an old key that never converts triggers a new migration attempt on each later
        // call.
        val allKeys: List<String> = preferences.getAll().keys.toList()
        val enumNames: List<String> =
            StorageKeys.values().map { it.storageName }
        val oldKeys: List<String> = allKeys.filterNot { it in enumNames }

        if (oldKeys.isNotEmpty()) {
            logger.d("doing migration for $oldKeys")
            migrateKeys()
        }

        val clazz = key.storageClass
        var result: Any? = null
        try {
            // Gson returns null for a null string, so an absent key also yields null.
            result = TormeraSdk.gson.fromJson(preferences.getString(key.storageName, null), clazz)
        } catch (e: ClassCastException) {
            // an unreadable stored value is treated as missing
        } catch (e: JsonSyntaxException) {
            // an unreadable stored value is treated as missing
        }

        @Suppress("UNCHECKED_CAST")
        return result as T?
    }

    /**
     * Migrates values stored under old keys to the storage keys that are still missing.
     */
    private fun migrateKeys() {
        val keysToMigrate: List<StorageKeys> = listOf(
            USAGE_STAT_STORAGE_KEY,
            FULLSCREEN_AD_PICKER_STORAGE_KEY,
            BANNER_AD_PICKER_STORAGE_KEY,
            MANIFEST_STORAGE_KEY,
            COOKIE_STORAGE_KEY
        )

        for (enumKey in keysToMigrate) {
            // Keys are re-read on each pass because the previous target may have added its entry
            // and removed an old key.
            val allKeys: List<String> = preferences.getAll().keys.toList()
            logger.d("migrateKeys - allKeys = $allKeys")
            // A target that already holds a value is never overwritten.
            if (allKeys.contains(enumKey.storageName)) continue

            val enumNames: List<String> =
                StorageKeys.values().map { it.storageName }

            val oldKeys: List<String> = allKeys.filterNot { it in enumNames }

            // With no old keys left, no later target can be filled, so the migration stops.
            if (oldKeys.isEmpty()) return

            // The first old key that deserializes into the target class is copied under the target
            // key and then deleted. Example: with old keys a and b, if a fails to parse and b
            // succeeds, b moves and a stays for later targets.
            for (oldKey in oldKeys) {
                val clazz = enumKey.storageClass
                val obj: Any? = try {
                    logger.d("migrateKeys - deserialize - $oldKey [${clazz.simpleName}]")

                    TormeraSdk.gson.fromJson(preferences.getString(oldKey, null), clazz)
                } catch (e: ClassCastException) {
                    logger.e("migrateKeys - deserialize - $oldKey [${clazz.simpleName}] get class cast exception: ${e.message}")
                    null
                } catch (e: JsonSyntaxException) {
                    logger.e("migrateKeys - deserialize - $oldKey [${clazz.simpleName}]  get json syntax exception: ${e.message}")
                    null
                }

                if (obj == null) continue

                logger.d("migrateKeys - serialize - $enumKey")
                preferences.putJson(enumKey, obj)
                preferences.edit().remove(oldKey).apply()
                // migrate only once
                break
            }
        }
    }

}
