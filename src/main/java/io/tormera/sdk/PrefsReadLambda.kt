/*
 * Reads one string from the private SharedPreferences file prefsName on each call, returning null
 * when the key is missing.
 */
package io.tormera.sdk

import android.content.Context

internal class PrefsReadLambda(
    private val sdkContext: AppsFlyerIdProvider,
    private val prefsName: String,
    private val key: String,
) {
    operator fun invoke(): String? {
        val context = sdkContext.context
        val prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
        return prefs.getString(key, null)
    }
}
