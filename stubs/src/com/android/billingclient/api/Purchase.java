/* Stand-in for Play Billing (a billing service, not rebuilt here): see BillingClient. */
package com.android.billingclient.api;

import com.google.gson.JsonObject;

import java.util.UUID;

/** A bought product, with its own order id, purchase token, original JSON and signature. */
public class Purchase {

    public interface PurchaseState {
        int PURCHASED = 1;
        int PENDING = 2;
    }

    final String productId;
    private final String orderId;
    private final String purchaseToken = UUID.randomUUID().toString();
    private final String originalJson;

    Purchase(int number, String productId) {
        this.productId = productId;
        this.orderId = "GPA.0000-" + number;
        JsonObject json = new JsonObject();
        json.addProperty("orderId", orderId);
        json.addProperty("productId", productId);
        json.addProperty("purchaseToken", purchaseToken);
        this.originalJson = json.toString();
    }

    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return Integer.toHexString(originalJson.hashCode());
    }
}
