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
}
