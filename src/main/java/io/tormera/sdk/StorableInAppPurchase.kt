/*
 * Describes one in-app product by id, type, icon URL and state, with optional price and offer
 * details defaulting to null.
 */
package io.tormera.sdk

data class StorableInAppPurchase internal constructor(
    val productId: String,
    val type: ProductType,
    val iconUrl: String?,
    val state: ResourceState,
    val name: String? = null,
    val price: String? = null,
    val description: String? = null,
    val priceMicros: Long? = null,
    val currencyCode: String? = null,
    val offerToken: String? = null
)
