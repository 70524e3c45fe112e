// Stand-in billing service state (test hook, not part of the real library): the purchases it completed, and the
// one successful purchase a test may queue for the next flow. Nothing else makes a purchase succeed.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class BillingStandIn {
    /** How long the stand-in's purchase sheet stays open before the result comes. */
    static final long SHEET_MILLIS = 300;

    private static boolean successQueued;
    private static int purchaseCount;
    private static final List<Purchase> completed = new ArrayList<>();

    private BillingStandIn() {}

    /** Tests only: the next purchase flow ends paid (one unit) instead of USER_CANCELED. */
    public static synchronized void queueSuccessfulPurchase() {
        successQueued = true;
    }

    /** Tests only: forgets the queued success and the purchases made so far. */
    public static synchronized void reset() {
        successQueued = false;
        completed.clear();
    }

    static synchronized Purchase takeQueuedPurchase(String productId, String productType) {
        if (!successQueued) return null;
        successQueued = false;
        purchaseCount++;
        Purchase purchase = new Purchase(productId, productType, "token-" + purchaseCount, "order-" + purchaseCount, System.currentTimeMillis());
        completed.add(purchase);
        return purchase;
    }

    static synchronized List<PurchaseHistoryRecord> history(String productType) {
        List<PurchaseHistoryRecord> records = new ArrayList<>();
        for (Purchase purchase : completed) {
            if (purchase.productType.equals(productType)) records.add(new PurchaseHistoryRecord(purchase));
        }
        return records;
    }
}
