/*
 * Stand-in for Play Billing's client (a billing service, not rebuilt here). It plays one store
 * shared by every client. Unpaid is the default and the only mode a start can reach: a purchase
 * flow ends USER_CANCELED and nothing is owned. Only code among the tests sets paid (it is
 * package-private): then a flow ends OK with one PURCHASED purchase, owned until it is consumed,
 * and a flow for a product still owned ends ITEM_ALREADY_OWNED. Answers reach the listeners on the
 * main looper, as the real client's do.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {

    public interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
    }

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int DEVELOPER_ERROR = 5;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    static boolean paid;
    /** The owned purchases of the store, by purchase token. */
    static final Map<String, Purchase> owned = new LinkedHashMap<>();
    private static int orders;
    private static final Handler main = new Handler(Looper.getMainLooper());

    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Connects at once and always reports OK; the real client binds to the Play service, can fail,
     * and may later report a disconnect, which never happens here.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        main.post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK)));
    }

    public void endConnection() {
        ready = false;
    }

    public BillingResult isFeatureSupported(String feature) {
        return result(BillingResponseCode.OK);
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> details = new ArrayList<>();
        // Makes details for any requested id, where the real client returns only products set up
        // in the store.
        for (QueryProductDetailsParams.Product product : params.productList) {
            details.add(new ProductDetails(product.productId, product.productType));
        }
        main.post(() -> responseListener.onProductDetailsResponse(result(BillingResponseCode.OK), new QueryProductDetailsResult(details)));
    }

    /**
     * Shows no purchase screen, ignores the activity and returns OK even when not connected, where
     * the real client would return an error.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String productId = params.productDetailsParamsList.get(0).productDetails.productId;
        int code = BillingResponseCode.USER_CANCELED;
        List<Purchase> purchases = null;
        synchronized (owned) {
            if (paid && owned.values().stream().anyMatch(purchase -> purchase.productId.equals(productId))) {
                code = BillingResponseCode.ITEM_ALREADY_OWNED;
            } else if (paid) {
                Purchase purchase = new Purchase(++orders, productId);
                owned.put(purchase.getPurchaseToken(), purchase);
                purchases = Collections.singletonList(purchase);
                code = BillingResponseCode.OK;
            }
        }
        int outcome = code;
        List<Purchase> bought = purchases;
        main.post(() -> listener.onPurchasesUpdated(result(outcome), bought));
        return result(BillingResponseCode.OK);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        List<Purchase> purchases;
        synchronized (owned) {
            // Lists every owned purchase whatever product type was asked for, where the real
            // client returns only that type.
            purchases = new ArrayList<>(owned.values());
        }
        main.post(() -> responseListener.onQueryPurchasesResponse(result(BillingResponseCode.OK), purchases));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        boolean consumed;
        synchronized (owned) {
            consumed = owned.remove(params.purchaseToken) != null;
        }
        BillingResult result = result(consumed ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED);
        main.post(() -> responseListener.onConsumeResponse(result, params.purchaseToken));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        boolean known;
        synchronized (owned) {
            known = owned.containsKey(params.purchaseToken);
        }
        BillingResult result = result(known ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED);
        main.post(() -> responseListener.onAcknowledgePurchaseResponse(result));
    }

    private static BillingResult result(int code) {
        return new BillingResult(code, code == BillingResponseCode.OK ? "" : "response code " + code);
    }
}
