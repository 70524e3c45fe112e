// Stand-in for the store billing client library (not served by any registry): only the members io.tormera.sdk calls.
// It answers unpaid: it connects, describes the products asked for, and every purchase flow ends USER_CANCELED
// unless a test called BillingStandIn.queueSuccessfulPurchase() first.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Fakes the billing client: setup and product queries answer at once on the caller's thread, not
 * later as the real library does, and a purchase flow opens no store sheet but posts
 * USER_CANCELED, or the purchase a test queued in BillingStandIn, to the builder's listener after
 * SHEET_MILLIS on the main looper.
 */
public abstract class BillingClient {

    public static final class BillingResponseCode {
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
        public static final int NETWORK_ERROR = 12;

        private BillingResponseCode() {}
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private ProductType() {}
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public abstract void startConnection(BillingClientStateListener listener);

    public abstract void endConnection();

    public abstract BillingResult launchBillingFlow(Activity activity, BillingFlowParams params);

    public abstract void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener);

    public abstract void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params, PurchaseHistoryResponseListener listener);

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing, and build() does not require it, while the real builder rejects a client
         * whose pending purchases were never enabled.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            if (listener == null) throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            return new Client(listener);
        }
    }

    /** The client of the stand-in service: purchase results come later on the main thread, as from the store's sheet. */
    private static final class Client extends BillingClient {
        private final PurchasesUpdatedListener listener;
        private boolean connected;

        Client(PurchasesUpdatedListener listener) {
            this.listener = listener;
        }

        @Override
        public void startConnection(BillingClientStateListener stateListener) {
            connected = true;
            stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
        }

        @Override
        public void endConnection() {
            connected = false;
        }

        @Override
        public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
            if (!connected) return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected");
            ProductDetails details = params.productDetailsParamsList.get(0).productDetails;
            Purchase purchase = BillingStandIn.takeQueuedPurchase(details.getProductId(), details.getProductType());
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (purchase == null) {
                    listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled"), null);
                } else {
                    listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), Collections.singletonList(purchase));
                }
            }, BillingStandIn.SHEET_MILLIS);
            return new BillingResult(BillingResponseCode.OK, "");
        }

        @Override
        public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener detailsListener) {
            if (!connected) {
                detailsListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected"), new ArrayList<>());
                return;
            }
            List<ProductDetails> details = new ArrayList<>();
            for (QueryProductDetailsParams.Product product : params.products) {
                // Any id is described here; the real service leaves unknown products out of the
                // list.
                details.add(new ProductDetails(product.productId, product.productType));
            }
            detailsListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), details);
        }

        @Override
        public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params, PurchaseHistoryResponseListener historyListener) {
            if (!connected) {
                historyListener.onPurchaseHistoryResponse(new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected"), null);
                return;
            }
            historyListener.onPurchaseHistoryResponse(new BillingResult(BillingResponseCode.OK, ""), BillingStandIn.history(params.productType));
        }
    }
}
