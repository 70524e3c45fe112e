package io.tormera.sdk

/**
 * An ad or reward whose app has a store sheet; the sheet is keyed by appName.
 */
interface StoreProduct {
    val appName: String
}
