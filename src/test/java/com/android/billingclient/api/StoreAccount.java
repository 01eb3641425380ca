package com.android.billingclient.api;

import org.json.JSONObject;

/** Test-only: pays the Play store stand-in (or leaves the purchase pending, or refunds it). */
public class StoreAccount {
    public static final int PAID = 0, PENDING = 4, REFUNDED = 2;

    public static void reset() throws Exception {
        BillingClient.nextPurchaseState = -1;
        BillingClient.owned.clear();
        BillingClient.catalogue.clear();
        BillingClient.addProduct("{productId:'gem_100',price:'₩1,200',price_amount_micros:1200000000,price_currency_code:'KRW'}");
        BillingClient.addProduct("{productId:'pack_500',price:'₩5,500',price_amount_micros:5500000000,price_currency_code:'KRW'}");
    }

    public static void pay(int jsonPurchaseState) {
        BillingClient.nextPurchaseState = jsonPurchaseState;
    }

    public static void refundAll() throws Exception {
        for (int i = 0; i < BillingClient.owned.size(); i++) {
            Purchase purchase = BillingClient.owned.get(i);
            JSONObject json = new JSONObject(purchase.getOriginalJson()).put("purchaseState", REFUNDED);
            BillingClient.owned.set(i, new Purchase(json.toString(), purchase.getSignature()));
        }
    }
}
