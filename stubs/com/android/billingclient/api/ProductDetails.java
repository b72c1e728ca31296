// Stand-in for the Play Billing library's product details: an in-app product has one one-time
// offer, a subscription one offer with one pricing phase.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class ProductDetails {
    private final String productId;
    private final String productType;
    private final String formattedPrice;
    private final long priceAmountMicros;

    ProductDetails(String productId, String productType, String formattedPrice, long priceAmountMicros) {
        this.productId = productId;
        this.productType = productType;
        this.formattedPrice = formattedPrice;
        this.priceAmountMicros = priceAmountMicros;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return BillingClient.ProductType.INAPP.equals(productType) ? new OneTimePurchaseOfferDetails() : null;
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return BillingClient.ProductType.SUBS.equals(productType)
                ? Collections.singletonList(new SubscriptionOfferDetails()) : null;
    }

    public class OneTimePurchaseOfferDetails {
        public String getFormattedPrice() {
            return formattedPrice;
        }

        public long getPriceAmountMicros() {
            return priceAmountMicros;
        }
    }

    public class SubscriptionOfferDetails {
        public String getOfferToken() {
            // The token is made from the product id, where the library passes an opaque token from
            // Play.
            return "offer:" + productId;
        }

        public PricingPhases getPricingPhases() {
            return new PricingPhases();
        }
    }

    public class PricingPhases {
        public List<PricingPhase> getPricingPhaseList() {
            // Each subscription gets one phase at the catalog price, so the library's trial or
            // introductory phases never appear.
            return Collections.singletonList(new PricingPhase());
        }
    }

    public class PricingPhase {
        public String getFormattedPrice() {
            return formattedPrice;
        }

        public long getPriceAmountMicros() {
            return priceAmountMicros;
        }
    }
}
