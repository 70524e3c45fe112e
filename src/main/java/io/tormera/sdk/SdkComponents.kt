package io.tormera.sdk

/**
 * Each field must be assigned before its first read, or UninitializedPropertyAccessException is
 * thrown.
 */
internal class SdkComponents {
    lateinit var cookie: CookieIdentifier
    lateinit var network: SessionIdHolder
    lateinit var advertising: AdvertisingIdSource
    lateinit var android: AndroidIdProvider
    lateinit var device: AppSetIdProvider
    lateinit var app: AdjustAvailabilityChecker
    lateinit var storage: AppsFlyerIdProvider

    // The readers' names for the same fields; the two device ids are read once, off the main thread.
    val session: SessionIdHolder get() = network
    val advertisingId: Lazy<String> = lazy { advertising.getAdvertisingId() }
    val androidId: Lazy<String> = lazy { android.getAndroidId() }
    val appSet: AppSetIdProvider get() = device
    val adjust: AdjustAvailabilityChecker get() = app
    val appsflyer: AppsFlyerIdProvider get() = storage
}
