package com.android.billingclient.api;

/** Test code's switch of the billing stand-in's store: paid or unpaid, with nothing owned. */
public class PaidStore {

    public static void set(boolean paid) {
        synchronized (BillingClient.owned) {
            BillingClient.paid = paid;
            BillingClient.owned.clear();
        }
    }
}
