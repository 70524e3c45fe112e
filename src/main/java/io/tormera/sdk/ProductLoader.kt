/*
 * Loads store product details for the requested products of one type and turns them into
 * InAppProduct entries, sending analytics for products with no price or no store entry. Requests
 * the store does not return are appended unchanged after the loaded products. A BillingException
 * from the query yields an empty list.
 */
package io.tormera.sdk

internal class ProductLoader(
    private val productIds: List<ProductRequest>,
    private val manager: InAppPurchaseManager,
    private val type: ProductType,
) {
    suspend fun load(): List<ProductRequest> {
        // Requests of other types are dropped; if none are left, no query is made.
        val productIds = productIds.filter { it.type == type }.also {
            manager.logger.show("load - productIds = $it")
        }
        if (productIds.isEmpty()) {
            return emptyList()
        }

        return try {
            val productDetails = manager.billingConnector.queryProductDetails(productIds)

            val loadedProducts = productDetails.map {
                // The type is found by matching the details' productType string. first throws
                // NoSuchElementException when nothing matches, and only BillingException is caught
                // below.
                val productType = ProductType
                    .values()
                    .first { type -> type.productType == it.productType }
                val productInfo = it.toProductInfo()

                val price = productInfo.formattedPrice
                // A product with no formatted price is still returned, with a null price, after
                // the event is sent.
                if (price == null) {
                    manager.analytics.track(
                        AnalyticsEvent(
                            "purchase_product_fetch_failed",
                            mapOf(
                                "product" to it.productId,
                                "type" to productType.typeName,
                                "reason" to "Unknown price"
                            ),
                        )
                    )
                }

                InAppProduct(
                    id = it.productId,
                    name = it.name,
                    price = price,
                    description = it.description,
                    priceMicros = productInfo.priceAmountMicros,
                    currencyCode = productInfo.priceCurrencyCode,
                    offerToken = productInfo.offerToken,
                    type = productType,
                )
            }

            val loadedIds = loadedProducts.map { it.id }.also {
                manager.logger.show("load - loaded ids = $it")
            }

            // Requested ids that are absent from the details are tracked and kept. For example,
            // requests a, b and c with details for a and c give the products for a and c followed
            // by the request b.
            val missingProducts = productIds.filter {
                it.id !in loadedIds
            }.map {
                manager.analytics.track(
                    AnalyticsEvent(
                        "purchase_product_fetch_failed",
                        mapOf(
                            "product" to it.id,
                            "type" to it.type.typeName,
                            "reason" to "Uknown product",
                        ),
                    )
                )

                it
            }

            loadedProducts + missingProducts
        } catch (e: BillingException) {
            emptyList()
        }
    }
}
