package io.tormera.sdk

import com.google.gson.annotations.SerializedName

/**
 * Stored purchase data.
 */
data class PurchaseStorageData(
    @SerializedName("past_purchase_product_ids")
    var pastPurchaseProductIds: MutableList<String>? = null,

    @SerializedName("past_advertised_purchase_product_ids")
    val pastAdvertisedPurchaseProductIds: MutableList<String> = mutableListOf()
)
