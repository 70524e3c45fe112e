/*
 * Reads the device's Settings.Secure ANDROID_ID string through the context's content resolver on
 * every call.
 */
package io.tormera.sdk

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings

internal class AndroidIdProvider(private val context: Context) {
    @SuppressLint("HardwareIds")
    fun getAndroidId(): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
}
