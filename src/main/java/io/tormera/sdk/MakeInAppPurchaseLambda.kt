/*
 * Runs one in-app purchase as a suspending call on InAppPurchaseManager. An atomic flag rejects
 * overlapping purchases, then the billing flow is launched. The coroutine then parks its
 * continuation in the manager until other code resumes it with the outcome. Analytics events mark
 * the start and each failure path, and the pending product and in-progress flag are cleared on
 * every exit.
 */
package io.tormera.sdk

import android.app.Activity
import com.android.billingclient.api.BillingClient
import kotlinx.coroutines.suspendCancellableCoroutine

private val TAG = loggerTag(InAppPurchaseManager::class.java)

internal suspend fun InAppPurchaseManager.makeInAppPurchase(
    product: InAppProduct,
    activity: Activity
): AdLoadState {

    logger.logDebug(TAG, "makeInAppPurchase - productId = ${product.id}, type = ${product.type}")


    // getAndSet checks and claims the flag in one atomic step, so two concurrent callers cannot
    // both pass; the loser returns an error without touching pendingProduct.
    val alreadyInProgress = inProgress.getAndSet(true)
    if (alreadyInProgress) {
        logger.logError(TAG, "makeInAppPurchase - already in progress - productId = ${product.id}, type = ${product.type}")
        val data = analyticData(product.id, product.type)

        analytics.track(
            AnalyticsEvent(
                name = "purchase_failed",
                payload = data.toAnalyticsMap() + mapOf(
                    "reason" to "ALREADY_IN_PROGRESS",
                    "detailed_reason" to ""
                )
            )
        )

        return AdLoadState.Error("Purchase already in progress")
    }

    pendingProduct = product

    val data = analyticData(product.id, product.type)
    analytics.track(AnalyticsEvent("purchase_initiated", data.toAnalyticsMap()))

    return try {
        // 1. Launch UI and wait for the result.
        val billingResult = billingController.launchPurchaseFlow(activity, product)
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            // If the launch fails, return the error immediately.
            return resultToFailure(billingResult, product.id, product.type)
        }

        // 2. Launch succeeded, now suspend until the purchase result is delivered.
        logger.logDebug(TAG, "makeInAppPurchase - success - productId = " + product.id)
        // The result arrives only when the holder of pendingContinuation resumes it; cancelling
        // the coroutine throws a CancellationException, which the catch below records as a failed
        // purchase.
        suspendCancellableCoroutine { continuation ->
            pendingContinuation = continuation
        }
    } catch (e: Exception) {
        logger.logError(TAG, "makeInAppPurchase - exception - productId = " + product.id)
        val exceptionMessage = e.message ?: "Unknown error"
        
        val data = analyticData(product.id, product.type)
        analytics.track(
            AnalyticsEvent(
                name = "purchase_failed",
                payload = data.toAnalyticsMap() + mapOf(
                    "reason" to "PURCHASE_EXCEPTION",
                    "detailed_reason" to exceptionMessage
                )
            )
        )

        AdLoadState.Error(exceptionMessage)
    } finally {
        // Runs on every exit, including the early return after a failed launch, so a later
        // purchase is not blocked.
        pendingProduct = null
        inProgress.set(false)
    }
}

internal suspend fun InAppPurchaseManager.makePurchaseInLambda(product: InAppProduct, activity: Activity) =
    makeInAppPurchase(product, activity)
