/*
 * Converts Google Play Billing purchases into PurchaseRecord values. Price data comes either from
 * a cached InAppProduct or from live ProductDetails. toProductInfo reduces live ProductDetails to
 * one price, one currency and one offer token per product.
 */
package io.tormera.sdk

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase

/**
 * productId comes from the purchase's first product; first() throws if the products list is empty.
 */
internal fun Purchase.toPurchaseInfoFromCached(productDetails: InAppProduct): PurchaseRecord {
    return PurchaseRecord(
        purchaseToken = this.purchaseToken,
        productId = this.products.first(),
        purchaseTime = this.purchaseTime,
        purchaseState = this.purchaseState,
        quantity = this.quantity,
        priceMicros = productDetails.priceMicros,
        currencyCode = productDetails.currencyCode,
        formattedPrice = productDetails.price,
        type = productDetails.type,
    )
}

/**
 * Here productId comes from the details, and the offer token is not carried into the record.
 */
internal fun Purchase.toPurchaseInfo(productDetails: ProductDetails): PurchaseRecord {
    val productInfo = productDetails.toProductInfo()
    return PurchaseRecord(
        purchaseToken = this.purchaseToken,
        productId = productDetails.productId,
        purchaseTime = this.purchaseTime,
        purchaseState = this.purchaseState,
        quantity = this.quantity,
        priceMicros = productInfo.priceAmountMicros,
        currencyCode = productInfo.priceCurrencyCode,
        formattedPrice = productInfo.formattedPrice,
        type = productInfo.type,
    )
}

internal fun ProductDetails.toProductInfo(): TypeSpecificInfo {
    // Only SUBS counts as a subscription; every other product type maps to CONSUMABLE.
    val isSubscription = productType == BillingClient.ProductType.SUBS

    return if (isSubscription) {
        // The first offer and its first pricing phase are used; if either is missing, the price
        // fields stay null.
        val offerDetails = subscriptionOfferDetails?.firstOrNull()
        val pricingPhase = offerDetails?.pricingPhases?.pricingPhaseList?.firstOrNull()
        TypeSpecificInfo(
            priceCurrencyCode = pricingPhase?.priceCurrencyCode,
            priceAmountMicros = pricingPhase?.priceAmountMicros,
            formattedPrice = pricingPhase?.formattedPrice,
            offerToken = offerDetails?.offerToken,
            type = BillingProductType.AUTO_RENEWABLE
        )
    } else {
        // One-time products get no offer token here.
        val oneTimeOffer = oneTimePurchaseOfferDetails
        TypeSpecificInfo(
            priceCurrencyCode = oneTimeOffer?.priceCurrencyCode,
            priceAmountMicros = oneTimeOffer?.priceAmountMicros,
            formattedPrice = oneTimeOffer?.formattedPrice,
            offerToken = null,
            type = BillingProductType.CONSUMABLE
        )
    }
}
