package io.tormera.sdk

/**
 * Exposes an ad as an InAppPurchaseProduct with impressionSent left null.
 */
class AdWrapper(
	ad: Ad,
) : InAppPurchaseProduct(
	ad = ad,
	impressionSent = null,
), ScopedResource
