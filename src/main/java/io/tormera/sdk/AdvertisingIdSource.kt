package io.tormera.sdk

/** Gives the device's advertising id, empty when unavailable. */
internal interface AdvertisingIdSource {
    fun getAdvertisingId(): String
}
