/*
 * Passes an Ad to InAppPurchaseProduct and adds ScopedResource, with no members of its own.
 */
package io.tormera.sdk

internal class AdWrapper(
	ad: Ad,
) : InAppPurchaseProduct(
	ad,
), ScopedResource
