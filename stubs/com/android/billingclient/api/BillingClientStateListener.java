// Stand-in for the store billing client library (not served by any registry): only the members io.tormera.sdk calls.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
