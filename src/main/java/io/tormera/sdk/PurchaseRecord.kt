package io.tormera.sdk

/**
 * One purchase with the product's price: from a purchase update (with the pending product's or the
 * store's details) or from the purchase history. The readers' other names for each field follow the
 * class.
 */
internal data class PurchaseRecord(
    val purchaseToken: String,
    val productId: String,
    val purchaseTime: Long,
    val purchaseState: Int,
    val quantity: Int,
    val priceMicros: Long?,
    val currencyCode: String?,
    val formattedPrice: String?,
    val type: ProductType,
) {
    val token: String get() = purchaseToken
    val purchaseTimestamp: Long get() = purchaseTime
    val timestamp: Long get() = purchaseTime
    val state: Int get() = purchaseState
    val stateCode: Int get() = purchaseState
    val count: Int get() = quantity
    val priceAmountMicros: Long? get() = priceMicros
    val price: String? get() = formattedPrice
    val assumedPrice: String? get() = formattedPrice
    val productType: ProductType get() = type
}
