// Stand-in for the store billing client library (not served by any registry): only the members io.tormera.sdk calls.
// The stand-in describes any product asked for by its id and type, at one plain price (0.99 USD).
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

/**
 * Describes whatever product it is built for: name and description both return the id, and every
 * offer costs 0.99 USD in one pricing phase, where the real details come from the store listing.
 */
public final class ProductDetails {
    private static final long PRICE_MICROS = 990_000L;
    private static final String CURRENCY = "USD";
    private static final String FORMATTED_PRICE = "$0.99";

    private final String productId;
    private final String productType;

    ProductDetails(String productId, String productType) {
        this.productId = productId;
        this.productType = productType;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    public String getName() {
        return productId;
    }

    public String getDescription() {
        return productId;
    }

    /** Null for subscriptions. */
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return BillingClient.ProductType.INAPP.equals(productType) ? new OneTimePurchaseOfferDetails() : null;
    }

    /** Null for one-time products; one offer with one pricing phase for subscriptions. */
    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return BillingClient.ProductType.SUBS.equals(productType)
                ? Collections.singletonList(new SubscriptionOfferDetails("offer-" + productId)) : null;
    }

    public static final class OneTimePurchaseOfferDetails {
        public String getPriceCurrencyCode() {
            return CURRENCY;
        }

        public long getPriceAmountMicros() {
            return PRICE_MICROS;
        }

        public String getFormattedPrice() {
            return FORMATTED_PRICE;
        }
    }

    public static final class SubscriptionOfferDetails {
        private final String offerToken;

        SubscriptionOfferDetails(String offerToken) {
            this.offerToken = offerToken;
        }

        public String getOfferToken() {
            return offerToken;
        }

        public PricingPhases getPricingPhases() {
            return new PricingPhases();
        }
    }

    public static final class PricingPhases {
        public List<PricingPhase> getPricingPhaseList() {
            return Collections.singletonList(new PricingPhase());
        }
    }

    public static final class PricingPhase {
        public String getPriceCurrencyCode() {
            return CURRENCY;
        }

        public long getPriceAmountMicros() {
            return PRICE_MICROS;
        }

        public String getFormattedPrice() {
            return FORMATTED_PRICE;
        }
    }
}
