package net.zalvovan.m.billing.raven.impl;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.zalvovan.m.billing.raven.IIAP;
import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.listener.OnConsumeItemsListener;
import net.zalvovan.m.billing.raven.listener.OnGetRemainTransactionsListener;
import net.zalvovan.m.billing.raven.listener.OnPurchaseListener;
import net.zalvovan.m.billing.raven.model.ItemInfomation;
import net.zalvovan.m.billing.raven.refer.IAP;
import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.StoreType;

import org.json.JSONObject;

/**
 * Google Play 결제 구현 클래스. The transaction id rides with the store purchase as its obfuscated
 * profile id, so remaining purchases can be matched to their transactions.
 */
public class GoogleIAP implements IIAP, PurchasesUpdatedListener {

    public static final String TAG = "googleplay";

    private final BillingClient billingClient;
    private SkuDetails pendingDetails = null;

    public GoogleIAP(Context context) {
        billingClient = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build();
    }

    /** Runs the job once the store is connected; a failed connection goes to the job as its result. */
    private void connect(final StoreJob job) {
        if (billingClient.isReady()) {
            job.run(null);
            return;
        }
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                job.run(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK ? null : failure(billingResult));
            }

            @Override
            public void onBillingServiceDisconnected() {
                IAP.logIAP(TAG, "billing service disconnected");
            }
        });
    }

    private interface StoreJob {
        void run(IAPResult connectError);
    }

    private static IAPResult failure(BillingResult billingResult) {
        IAPResult.IAPResponse response = billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED
                ? IAPResult.IAPResponse.USER_CANCELED : IAPResult.IAPResponse.PURCHASE_FAIL;
        return new IAPResult(response.getResponse(), billingResult.getResponseCode(), billingResult.getDebugMessage());
    }

    /** The store's prices of the given products, as SkuDetails (none when the store is not reached). */
    public void querySkuDetails(final List<String> skus, final SkuDetailsResponseListener listener) {
        connect(new StoreJob() {
            @Override
            public void run(IAPResult connectError) {
                if (connectError != null) {
                    listener.onSkuDetailsResponse(null, new ArrayList<SkuDetails>());
                    return;
                }
                SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skus).setType(BillingClient.SkuType.INAPP).build();
                billingClient.querySkuDetailsAsync(params, listener);
            }
        });
    }

    private Purchase toPurchase(com.android.billingclient.api.Purchase storePurchase) {
        JSONObject original = new JSONObject();
        try {
            original = new JSONObject(storePurchase.getOriginalJson());
        } catch (Exception e) {
            e.printStackTrace();
        }
        PurchaseImpl purchase = new PurchaseImpl(getStoreType(), original.optString("packageName"),
                original.optLong("obfuscatedProfileId"), storePurchase.getSkus().get(0),
                storePurchase.getOrderId(), storePurchase.getPurchaseToken(), storePurchase.getSignature());
        int state = storePurchase.getPurchaseState();
        purchase.set("purchaseState", state == com.android.billingclient.api.Purchase.PurchaseState.PURCHASED ? "0"
                : state == com.android.billingclient.api.Purchase.PurchaseState.PENDING ? "1" : "2");
        purchase.set("originalJsonOnMarket", storePurchase.getOriginalJson());
        purchase.set("sdkVer", getIapSdkVersion());
        SkuDetails details = pendingDetails;
        if (details != null && details.getSku().equals(purchase.getProductId())) {
            purchase.set("currencyCodeOnMarket", details.getPriceCurrencyCode());
            purchase.set("amountMicrosOnMarket", String.valueOf(details.getPriceAmountMicros()));
        }
        return purchase;
    }

    @Override
    public String getStoreType() {
        return StoreType.GOOGLE_PLAY.getType();
    }

    @Override
    public String getIapSdkVersion() {
        return "ver" + IAP.getVersion();
    }

    @Override
    public void getRemainTransactions(Context context, OnGetRemainTransactionsListener listener) {
        connect(new StoreJob() {
            @Override
            public void run(IAPResult connectError) {
                if (connectError != null) {
                    IAP.onGetRemainTransactions(connectError, null);
                    return;
                }
                billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<com.android.billingclient.api.Purchase> storePurchases) {
                        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            IAP.onGetRemainTransactions(failure(billingResult), null);
                            return;
                        }
                        List<Purchase> list = new ArrayList<Purchase>();
                        for (com.android.billingclient.api.Purchase storePurchase : storePurchases) {
                            list.add(toPurchase(storePurchase));
                        }
                        IAP.onGetRemainTransactions(new IAPResult(IAPResult.IAPResponse.RESPONSE_OK), list);
                    }
                });
            }
        });
    }

    @Override
    public void purchase(final Activity activity, final long transactionId, final String itemId, OnPurchaseListener listener) {
        if (0 == transactionId || null == itemId || itemId.length() == 0) {
            IAP.onPurchase(new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE), null);
            return;
        }
        querySkuDetails(Collections.singletonList(itemId), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                if (skuDetailsList.isEmpty()) {
                    IAP.onPurchase(new IAPResult(IAPResult.IAPResponse.PURCHASE_FAIL.getResponse(), "Unknown product : " + itemId), null);
                    return;
                }
                pendingDetails = skuDetailsList.get(0);
                BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(pendingDetails)
                        .setObfuscatedProfileId(String.valueOf(transactionId)).build();
                BillingResult launched = billingClient.launchBillingFlow(activity, params);
                if (launched.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    IAP.onPurchase(failure(launched), null);
                }
            }
        });
    }

    @Override
    public void purchase(Activity activity, String itemInfo, long transactionId, OnPurchaseListener listener) {
        try {
            purchase(activity, transactionId, new ItemInfomation(itemInfo).getProductId(), listener);
        } catch (Exception e) {
            IAP.onPurchase(new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE), null);
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<com.android.billingclient.api.Purchase> storePurchases) {
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || storePurchases == null || storePurchases.isEmpty()) {
            IAP.onPurchase(failure(billingResult), null);
            return;
        }
        IAP.onPurchase(new IAPResult(IAPResult.IAPResponse.RESPONSE_OK), toPurchase(storePurchases.get(0)));
    }

    @Override
    public void consumeItems(Context context, final List<Purchase> list, OnConsumeItemsListener listener) {
        connect(new StoreJob() {
            @Override
            public void run(IAPResult connectError) {
                if (connectError != null) {
                    IAP.onConsumeItems(connectError, null);
                    return;
                }
                consumeFrom(list, 0);
            }
        });
    }

    /** Consumes the purchases one after another; the first failure ends the run. */
    private void consumeFrom(final List<Purchase> list, final int index) {
        if (index >= list.size()) {
            IAP.onConsumeItems(new IAPResult(IAPResult.IAPResponse.RESPONSE_OK), list.isEmpty() ? null : list.get(index - 1));
            return;
        }
        ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(list.get(index).getPurchaseData()).build();
        billingClient.consumeAsync(params, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    IAP.onConsumeItems(failure(billingResult), list.get(index));
                } else {
                    consumeFrom(list, index + 1);
                }
            }
        });
    }
}
