// Stand-in for the store billing client library (not served by any registry): only the members io.tormera.sdk calls.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
