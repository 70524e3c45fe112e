package io.tormera.sdk

import android.content.Context

internal abstract class InAppPurchaseProduct(
    adProductDetails: Advertising,
) : ImageSource {
    /**
     * This cast throws unless inAppPurchase is already a PurchaseDetails, so construct this only
     * after details have been fetched.
     */
    private val loadedPurchase = adProductDetails.inAppPurchase as PurchaseProduct.PurchaseDetails
    override val description = loadedPurchase.productName
    override val key = loadedPurchase.productId
    override val url = loadedPurchase.purchaseToken
    /**
     * title stays null when currencyCode is null, blank, or equal to productName.
     */
    override val title = loadedPurchase.currencyCode.takeIf {
        !it.isNullOrBlank() && it != loadedPurchase.productName
    }

    private val productType: BillingProductType = loadedPurchase.type
    private val buyForName: String? = loadedPurchase.price
    private val validUntil: Long? = loadedPurchase.priceAmountMicros
    private val offerToken: String? = loadedPurchase.subscriptionPeriod
    private val localeTag: String? = loadedPurchase.introductoryPrice

    /**
     * Uses the plain buy label when price is null.
     */
    override val buttonLabel: (Context) -> String = { context ->
        buyForName?.let { context.getString(R.string.buy_for, it) }
            ?: defaultButtonLabel(context)
    }

    override val defaultButtonLabel: (Context) -> String = BuyLabelProvider

    val loaded: PurchaseProduct.PurchaseDetails
        get() = loadedPurchase
}
