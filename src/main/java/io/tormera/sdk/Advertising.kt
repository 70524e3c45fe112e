/*
 * Holds one ad as read by Gson, where each field accepts its full JSON name or a one-letter
 * alternate key, and writing uses the full name. Asset records whether the ad's media has been
 * stored locally or failed. withProduct links the ad to a store product by returning a changed
 * copy.
 */
package io.tormera.sdk

import com.google.gson.annotations.SerializedName

internal data class Advertising(
    @SerializedName(value = "id", alternate = ["a"])
    val id: String,
    @SerializedName(value = "type", alternate = ["b"])
    val type: AdType?,
    @SerializedName(value = "contentType", alternate = ["c"])
    val contentType: String,
    @SerializedName(value = "duration", alternate = ["d"])
    val duration: Int,
    @SerializedName(value = "source", alternate = ["e"])
    val source: AdvertisingSource,
    @SerializedName(value = "tracker", alternate = ["f"])
    val tracker: AdvertisingTracker,
    @SerializedName(value = "config", alternate = ["g"])
    val config: AdvertisingConfig,
    @SerializedName(value = "auction", alternate = ["h"])
    val auction: AdvertisingAuction,
    @SerializedName(value = "targetApp", alternate = ["i"])
    val targetApp: TargetApp?,
    @SerializedName(value = "inAppPurchase")
    val inAppPurchase: PurchaseProduct?,
    @SerializedName(value = "campaignId", alternate = ["j"])
    val campaignId: String?,
    @SerializedName(value = "isOutdated", alternate = ["k"])
    var isOutdated: Boolean,
    @SerializedName(value = "asset", alternate = ["l"])
    var asset: Asset,
) {

    /**
     * Non-null only for Asset.Local; Empty and Error both give null.
     */
    val assetPath: String? get() = (asset as? Asset.Local)?.assetPath

    /**
     * Returns a new Advertising through the data-class copy, leaving this one unchanged. An
     * InAppProduct becomes PurchaseDetails filled from the product's fields. Any other TypedId
     * becomes a SubscriptionPurchase that keeps the current purchaseToken, which is null when no
     * purchase was attached yet.
     */
    fun withProduct(product: TypedId) = copy(
        inAppPurchase = when (product) {
            is InAppProduct -> PurchaseProduct.PurchaseDetails(
                productId = product.id,
                type = product.type,
                iconUrl = this.inAppPurchase?.purchaseToken,
                priceMicros = product.priceMicros,
                currencyCode = product.currencyCode,
                name = product.name,
                price = product.price,
                description = product.description,
                offerToken = product.offerToken,
            )

            else -> PurchaseProduct.SubscriptionPurchase(
                productId = product.id,
                type = product.type,
                purchaseToken = this.inAppPurchase?.purchaseToken
            )
        }
    )

    companion object

    /**
     * Asset.Empty means nothing is stored yet, Local carries the stored file path, and Error
     * carries the failure text.
     */
    internal sealed class Asset {
        object Empty : Asset()
        class Local(val assetPath: String) : Asset()

        class Error(val errorMessage: String) : Asset()

        companion object
    }

    enum class AdType(val label: String) {
        /**
         * Gson reads either "VAST" or "1" into this constant and writes "VAST".
         */
        @SerializedName(value = "VAST", alternate = ["1"])
        VAST("video"),
    }
}
