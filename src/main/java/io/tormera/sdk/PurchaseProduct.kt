package io.tormera.sdk

/**
 * Represents a product that can be purchased through the in-app billing system.
 * This is the base class for different types of purchasable products like
 * in-app purchases and subscriptions.
 *
 * @property productId The unique identifier for the product in the store
 * @property type The type of billing product (in-app purchase or subscription)
 * @property purchaseToken The token received from the store after a successful purchase
 */
sealed class PurchaseProduct(
    val productId: String,
    val type: BillingProductType,
    val purchaseToken: String?,
) {
    /** The icon URL of the product, which purchaseToken carries. */
    val iconUrl: String? get() = purchaseToken

    /**
     * Represents a one-time in-app purchase product.
     */
    class InAppPurchase(
        productId: String,
        type: BillingProductType,
        purchaseToken: String?,
    ) : PurchaseProduct(productId, type, purchaseToken)

    /**
     * Represents a subscription product that auto-renews.
     */
    class SubscriptionPurchase(
        productId: String,
        type: BillingProductType,
        purchaseToken: String?,
    ) : PurchaseProduct(productId, type, purchaseToken)

    /**
     * Represents the metadata and pricing information received from the store.
     *
     * @property name The human-readable name of the product
     * @property price The formatted price string including currency (e.g., "$XX.XX")
     * @property priceMicros The price in micros (millionths of the currency unit)
     * @property currencyCode The ISO 4217 currency code (e.g., "USD")
     * @property offerToken The store's offer token, for subscriptions
     */
    class PurchaseDetails(
        productId: String,
        type: BillingProductType,
        iconUrl: String?,
        val name: String,
        val price: String?,
        val description: String?,
        val priceMicros: Long?,
        val currencyCode: String?,
        val offerToken: String?,
    ) : PurchaseProduct(productId, type, iconUrl)

    /**
     * This empty companion object allows extensions to be declared on PurchaseProduct.Companion
     * and called as PurchaseProduct.name().
     */
    companion object
}
