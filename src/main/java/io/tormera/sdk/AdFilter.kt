package io.tormera.sdk

/**
 * Keeps ads with no in-app purchase, or with purchase details.
 */
internal object AdFilter : (List<Advertising>) -> List<Advertising> {

    override fun invoke(ads: List<Advertising>): List<Advertising> {

        // Keeps ads without an in-app purchase or with purchase details only
        return ads.filter {

            when (it.inAppPurchase) {
                null -> true
                is PurchaseProduct.PurchaseDetails -> true
                else -> false
            }
        }
    }
}
