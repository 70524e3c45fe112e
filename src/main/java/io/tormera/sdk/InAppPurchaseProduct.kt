/*
 * Wraps an ad whose in-app purchase is already loaded and exposes its purchase details as
 * image-source properties and button-label providers. Every value is read once at construction
 * from the loaded details. The label lambdas resolve strings only when they are called with a
 * Context.
 */
package io.tormera.sdk

import android.content.Context

internal abstract class InAppPurchaseProduct(
    adProductDetails: Advertising,
) : ImageSource {
    /**
     * Throws at construction unless the ad's inAppPurchase is already a PurchaseDetails, so build
     * this only after the details are loaded.
     */
    private val loadedPurchase = adProductDetails.inAppPurchase as PurchaseProduct.PurchaseDetails
    override val description = loadedPurchase.name
    override val key = loadedPurchase.productId
    override val url = loadedPurchase.purchaseToken
    /**
     * title stays null when the product's description is null, blank, or equal to its name.
     */
    override val title = loadedPurchase.description.takeIf {
        !it.isNullOrBlank() && it != loadedPurchase.name
    }

    val productType: BillingProductType = loadedPurchase.type
    val buyForName: String? = loadedPurchase.price
    val validUntil: Long? = loadedPurchase.priceMicros
    val offerToken: String? = loadedPurchase.offerToken
    val localeTag: String? = loadedPurchase.currencyCode

    /**
     * When buyForName is non-null, it is passed as the argument of the formatted buy_for string;
     * otherwise the plain buy label is used.
     */
    val buttonLabel: (Context) -> String = { context ->
        buyForName?.let { context.getString(R.string.buy_for, it) }
            ?: defaultButtonLabel(context)
    }

    val defaultButtonLabel: (Context) -> String = BuyLabelProvider
    override val lightUrlFactory: (Context) -> String? get() = defaultButtonLabel
    override val darkUrlFactory: (Context) -> String? get() = buttonLabel
    val buttonTextProvider: (Context) -> String get() = buttonLabel

    val loaded: PurchaseProduct.PurchaseDetails
        get() = loadedPurchase
}
