/*
 * Bridges the billing client's purchase-history callback into a suspending coroutine by resuming
 * the waiting continuation with the returned records.
 */
package io.tormera.sdk

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.PurchaseHistoryResponseListener
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

internal class PurchaseHistoryCallback(private val continuation: CancellableContinuation<List<PurchaseHistoryRecord>>) :
    PurchaseHistoryResponseListener {

    override fun onPurchaseHistoryResponse(billingResult: BillingResult, resultList: MutableList<PurchaseHistoryRecord>?) {
        // A null record list resumes the caller with an empty list.
        continuation.resume(resultList ?: emptyList())
    }
}
