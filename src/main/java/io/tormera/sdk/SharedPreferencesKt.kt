/*
 * Saves the value as Gson JSON under the key's storageName.
 */
package io.tormera.sdk

import android.content.SharedPreferences
import androidx.core.content.edit

fun SharedPreferences.putJson(key: StorageKeys, value: Any?) {
    edit {
        putString(key.storageName, TormeraSdk.gson.toJson(value))
    }
}
