/*
 * Replays past purchases as analytics events and records their product ids. It loads consumable
 * and then auto-renewable purchases. Each entry sends one purchase_succeeded event, flagged as
 * historical, per unit of its count. The combined product ids are then saved through the purchase
 * storage. Any exception stops the restore without notice.
 */
package io.tormera.sdk

internal class PurchaseRestoreSync(
    private val purchaseManager: InAppPurchaseManager,
    private val callback: PurchaseStorageData,
) {
    suspend fun restore() {
        try {
            val all =
                purchaseManager.loadPurchases(ProductType.CONSUMABLE) +
                    purchaseManager.loadPurchases(ProductType.AUTO_RENEWABLE)

            all.forEach { entry ->
                if (entry.count >= 1) {
                    // For example, an entry with count 3 sends three identical events.
                    repeat(entry.count) {
                        purchaseManager.analytics.track(
                            AnalyticsEvent(
                                "purchase_succeeded",
                                PurchaseAnalyticData(
                                    entry.productId,
                                    entry.productType,
                                    false,
                                    false,
                                    false,
                                ).toAnalyticsMap() +
                                    mapOf(
                                        "purchase_token" to entry.token,
                                        "purchase_timestamp" to entry.timestamp.toString(),
                                        "state" to purchaseManager.stateName(entry.stateCode),
                                        "currency_code" to entry.currencyCode,
                                        "assumed_price" to entry.assumedPrice,
                                        "assumed_price_amount_micros" to entry.priceMicros.toString(),
                                        "historical_purchase" to "true",
                                    ) as Map<String, String>,
                            ),
                        )
                    }
                }
            }

            // Ids come from every loaded entry in load order, consumables first, and duplicates
            // are kept.
            callback.pastPurchaseProductIds = all.map { it.productId }.toMutableList()
            // Reached only if loading and tracking all succeeded, because any exception jumps
            // straight to the catch.
            purchaseManager.purchaseStorage.setPurchaseStorage(callback)
        } catch (_: Exception) {
            // Restore failures are ignored.
        }
    }
}
