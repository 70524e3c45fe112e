// Stand-in for the store billing client library (not served by any registry): only the members io.tormera.sdk calls.
package com.android.billingclient.api;

import java.util.List;

public final class PurchaseHistoryRecord {
    private final Purchase purchase;

    PurchaseHistoryRecord(Purchase purchase) {
        this.purchase = purchase;
    }

    public List<String> getProducts() {
        return purchase.getProducts();
    }

    public String getPurchaseToken() {
        return purchase.getPurchaseToken();
    }

    public long getPurchaseTime() {
        return purchase.getPurchaseTime();
    }

    public int getQuantity() {
        return purchase.getQuantity();
    }

    @Override
    public String toString() {
        return "PurchaseHistoryRecord{" + purchase + "}";
    }
}
