/*
 * Fills in purchase details for ads whose in-app purchase is not yet loaded, running the work on
 * the injected dispatcher. filterCampaigns collects each unloaded product id once. It asks the
 * transformer for consumable results and then auto-renewable results, and swaps matching results
 * into the ads. Ads without a match come back unchanged.
 */
package io.tormera.sdk

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

internal class InAppPurchaseRepository(private val inAppPurchaseProductLoader: AdListTransformer, private val logger: Logger, private val dispatcher: CoroutineDispatcher) : ProductDetailsFetcher {

    private suspend fun loadProducts(
        productType: BillingProductType,
        products: List<PurchaseProduct>,
    ): List<TypedId> {
        val productIds = products.map { TypedId(it.productId, it.type) }
        return inAppPurchaseProductLoader.transform(productType, productIds)
    }

    override suspend fun filterCampaigns(
        adProductDetails: List<Advertising>,
    ): List<Advertising> = withContext(dispatcher) {
        val purchaseProducts = adProductDetails.mapNotNull { it.inAppPurchase }

        // don't reload products that are already loaded.
        val productsToLoad = purchaseProducts
            .filterNot { it is PurchaseProduct.PurchaseDetails }
            .distinctBy { it.productId }

        // When no ad has a purchase, or every purchase is already loaded, the input list is
        // returned as is and the transformer is never called.
        if (productsToLoad.isEmpty()) {
            return@withContext adProductDetails
        }

        val keys = productsToLoad.map { it.productId }
        logger.d("load - loading = $keys")

        // Both calls receive the same id list; because consumable results come first, firstOrNull
        // below prefers a consumable result when both types share an id.
        val consumables = loadProducts(BillingProductType.CONSUMABLE, productsToLoad)
        val subscriptions = loadProducts(BillingProductType.AUTO_RENEWABLE, productsToLoad)
        val loadedProductDetails = consumables + subscriptions

        // Example: ads A and B that both reference unloaded p1 trigger a single load of p1, and
        // both receive that result through withProduct.
        adProductDetails.map {
            val loaded = loadedProductDetails
                .firstOrNull { detail -> detail.id == it.inAppPurchase?.productId }
            loaded?.let { detail -> it.withProduct(detail) } ?: it
        }
    }
}
