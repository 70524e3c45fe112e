/*
 * Holds one purchase's analytics facts and flattens them into a map of string values.
 */
package io.tormera.sdk

data class PurchaseAnalyticData(
    val productId: String,
    val type: ProductType?,
    val isPurchasedDuringAd: Boolean,
    val wasAdvertised: Boolean,
    val isFirstTime: Boolean,
) {

    fun toAnalyticsMap() =
        mapOf(
            "product" to productId,
            "type" to (type?.typeName ?: "unknown"),
            "first_time" to isFirstTime.toString(),
            "during_ad" to isPurchasedDuringAd.toString(),
            "was_advertised" to wasAdvertised.toString(),
        )
}
