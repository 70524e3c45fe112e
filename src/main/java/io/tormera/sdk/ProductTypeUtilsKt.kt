/*
 * Maps billing product types to the Play Billing product-type strings and builds purchase history
 * queries from them.
 */
package io.tormera.sdk

import com.android.billingclient.api.QueryPurchaseHistoryParams

internal fun BillingProductType.toApiName(): String {
    // There is no else branch, so any new product type must be mapped here.
    return when (this) {
        BillingProductType.CONSUMABLE -> "inapp"
        BillingProductType.AUTO_RENEWABLE -> "subs"
    }
}

/** The purchase history query for this product type. */
internal fun ProductType.toPurchaseHistoryParams(): QueryPurchaseHistoryParams =
    QueryPurchaseHistoryParams.newBuilder().setProductType(toApiName()).build()
