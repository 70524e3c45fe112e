/*
 * Gson-mapped product entry holding an id, a type and an optional icon URL.
 */
package io.tormera.sdk

import com.google.gson.annotations.SerializedName

data class InAppPurchaseDTO(
    @SerializedName("product_id") val productId: String,
    @SerializedName("product_type") val productType: String,
    @SerializedName("icon") val iconUrl: String?
)
