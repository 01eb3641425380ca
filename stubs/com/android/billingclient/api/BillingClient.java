/*
 * Stand-in for Google Play's billing library (the Play store is a billing service that is not
 * rebuilt here): only the members that the project calls, working on one in-memory store account.
 * It answers unpaid: a purchase flow ends in ERROR and nothing is owned. Only a test may set it to
 * paid, through the package-private nextPurchaseState, from code among the tests.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int ERROR = 6;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    /** purchaseState written into the next purchase's JSON (0 bought, 4 pending); -1 is unpaid. */
    static int nextPurchaseState = -1;
    /** The products set up for the app in the store, by sku. */
    static final Map<String, SkuDetails> catalogue = new LinkedHashMap<String, SkuDetails>();
    /** Purchases of the account that are not consumed yet. */
    static final List<Purchase> owned = new ArrayList<Purchase>();

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private boolean ready = false;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** Sets up a product in the store, as its console would; the JSON has SkuDetails' fields. */
    public static void addProduct(String skuDetailsJson) throws JSONException {
        SkuDetails details = new SkuDetails(skuDetailsJson);
        catalogue.put(details.getSku(), details);
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> list = new ArrayList<SkuDetails>();
        for (String sku : params.getSkusList()) {
            if (catalogue.containsKey(sku)) {
                list.add(catalogue.get(sku));
            }
        }
        responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), list);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult launched = new BillingResult(BillingResponseCode.OK, "");
        if (nextPurchaseState < 0) {
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.ERROR, "Payment was not made."), null);
            return launched;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", "GPA." + UUID.randomUUID());
            json.put("packageName", context.getPackageName());
            json.put("productId", params.getSkuDetails().getSku());
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", nextPurchaseState);
            json.put("purchaseToken", UUID.randomUUID().toString());
            json.put("obfuscatedProfileId", params.getObfuscatedProfileId());
            String original = json.toString();
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(original.getBytes("UTF-8"));
            Purchase purchase = new Purchase(original, Base64.encodeToString(digest, Base64.NO_WRAP));
            owned.add(purchase);
            List<Purchase> list = new ArrayList<Purchase>();
            list.add(purchase);
            listener.onPurchasesUpdated(launched, list);
        } catch (Exception e) {
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.ERROR, e.toString()), null);
        }
        return launched;
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener responseListener) {
        responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), new ArrayList<Purchase>(owned));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        for (Purchase purchase : owned) {
            if (purchase.getPurchaseToken().equals(params.getPurchaseToken())
                    && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                owned.remove(purchase);
                responseListener.onConsumeResponse(new BillingResult(BillingResponseCode.OK, ""), params.getPurchaseToken());
                return;
            }
        }
        responseListener.onConsumeResponse(new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned or not purchased."), params.getPurchaseToken());
    }
}
