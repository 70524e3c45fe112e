package io.tormera.sdk

/** Returns the purchase token of [Advertising.inAppPurchase], else the icon URL of [Advertising.targetApp],
 * or null if neither exists. */
internal fun Advertising.resolveAdvertisingId(): String? =
    inAppPurchase?.purchaseToken ?: targetApp?.iconUrl
