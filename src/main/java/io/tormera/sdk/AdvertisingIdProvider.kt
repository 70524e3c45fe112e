package io.tormera.sdk

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient

/**
 * [AdvertisingIdSource] backed by the Google Play advertising-id API.
 * Returns an empty string when the id is unavailable.
 */
internal class AdvertisingIdProvider(private val context: Context) : AdvertisingIdSource {
    override fun getAdvertisingId(): String {
        return try {
            // A null id and any thrown exception both produce the same empty result.
            AdvertisingIdClient.getAdvertisingIdInfo(context).id.orEmpty()
        } catch (e: Exception) {
            ""
        }
    }
}
