/* Stand-in for Play Billing (a billing service, not rebuilt here): see BillingClient. */
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

/** One product of the store, with one offer of its type. */
public class ProductDetails {

    final String productId;
    private final String productType;
    private final OfferDetails offer;

    ProductDetails(String productId, String productType) {
        this.productId = productId;
        this.productType = productType;
        // The offer token is built from type and id, where real tokens come from the store.
        this.offer = new OfferDetails(productType + ":" + productId);
    }

    public String getProductType() {
        return productType;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return BillingClient.ProductType.INAPP.equals(productType) ? offer : null;
    }

    public List<OneTimePurchaseOfferDetails> getOneTimePurchaseOfferDetailsList() {
        return BillingClient.ProductType.INAPP.equals(productType) ? Collections.singletonList(offer) : null;
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return BillingClient.ProductType.SUBS.equals(productType) ? Collections.singletonList(offer) : null;
    }

    public interface OneTimePurchaseOfferDetails {
        String getOfferToken();
    }

    public interface SubscriptionOfferDetails {
        String getOfferToken();
    }

    private static class OfferDetails implements OneTimePurchaseOfferDetails, SubscriptionOfferDetails {
        private final String offerToken;

        OfferDetails(String offerToken) {
            this.offerToken = offerToken;
        }

        @Override
        public String getOfferToken() {
            return offerToken;
        }
    }
}
