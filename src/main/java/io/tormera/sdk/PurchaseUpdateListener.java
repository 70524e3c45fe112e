/*
 * Suspending callback for Play Billing purchase updates. It takes the BillingResult and the list
 * of purchases, and it completes through the Continuation.
 */
package io.tormera.sdk;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface PurchaseUpdateListener {

    Object onPurchasesUpdated(BillingResult billingResult, List<? extends Purchase> list, Continuation<? super Unit> continuation);
}
