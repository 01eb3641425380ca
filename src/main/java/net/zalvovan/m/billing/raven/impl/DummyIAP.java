/*
 * Simulates a store purchase without any real store. The purchase overloads validate the request
 * and start this same class as an activity, passing application id, transaction id and product id
 * as intent extras. onCreate in the new instance re-checks those extras, records a successful
 * PurchaseImpl through DataManager, reports it to IAP.onPurchase, and closes. Saved transactions
 * stay in DataManager until consumeItems removes them. getRemainTransactions returns whatever is
 * stored at that moment, and every result goes out through the static IAP callbacks.
 */
package net.zalvovan.m.billing.raven.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;

import net.zalvovan.m.billing.raven.IIAP;
import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.internal.DataManager;
import net.zalvovan.m.billing.raven.listener.OnConsumeItemsListener;
import net.zalvovan.m.billing.raven.listener.OnGetRemainTransactionsListener;
import net.zalvovan.m.billing.raven.listener.OnPurchaseListener;
import net.zalvovan.m.billing.raven.model.ItemInfomation;
import net.zalvovan.m.billing.raven.refer.IAP;
import net.zalvovan.m.billing.raven.refer.IAPResult;

import org.json.JSONException;

/**
 * Dummy IAP 구현 클래스
 */
public class DummyIAP extends Activity implements IIAP {

    /**
     * Serves as the log tag and also as the store type that getStoreType puts into each saved
     * purchase.
     */
    public static final String TAG = "dummy";

    /**
     * In the activity instance this is filled from the intent extras. On the calling instance it
     * is filled by the item-info purchase overload when it is null or empty, and both overloads
     * pass this field on as the "appid" extra.
     */
    private String applicationId;
    private long transactionId;
    private String itemId;

    /**
     * checking intent data.
     */
    private boolean checkingIntentData(Bundle b) {

        boolean bResult = false;

        // The fields are assigned before any check, so they stay set even when validation fails.
        // Bundle.getLong returns 0 for a missing key, so an absent transactionId is caught by the
        // zero check below.
        applicationId = b.getString("appid");
        transactionId = b.getLong("transactionId");
        itemId = b.getString("pid");

        // The checks run in order and only the first failing one is logged. The method returns
        // true only when all three values are present.
        if (null == applicationId || applicationId.length() == 0) {
            IAP.logIAP(DummyIAP.TAG, "Application Id is empty. Close this Activity.");
        } else if (0 == transactionId) {
            IAP.logIAP(DummyIAP.TAG, "TransactionId Id is empty. Close this Activity.");
        } else if (null == itemId || itemId.length() == 0) {
            IAP.logIAP(DummyIAP.TAG, "Product Id is empty. Close this Activity.");
        } else {
            bResult = true;
        }

        return bResult;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        IAP.logIAP(DummyIAP.TAG, "DummyIAP onCreate");
        super.onCreate(savedInstanceState);

        // get intent data.
        Bundle b = this.getIntent().getExtras();

        // Both failure branches report PARAMETER_INVALIDATE with no purchase and close the
        // activity through onBackPressed, so the caller still receives an onPurchase result when
        // the extras are missing or incomplete.
        if (null != b) {
            if (true == this.checkingIntentData(b)) {
                this.purchase(); // check complete and invoke purchase method.
            } else {
                IAPResult iapResult = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE);
                IAP.onPurchase(iapResult, null);
                this.onBackPressed();
            }
        } else {
            IAPResult iapResult = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE);
            IAP.onPurchase(iapResult, null);
            this.onBackPressed();
        }
    }



    /**
     * Runs only after checkingIntentData has passed, so all three fields are set. The string
     * transaction id is the decimal form of the numeric one, so 12345 becomes "12345".
     */
    private void purchase() {

        // prepare data for purchase data.
        String tid = String.valueOf(transactionId);

        String purchaseData = "";
        String signature = "eyJzaWduYXR1cmUiID0gIkFnaU51T0w3aGxCRHBDRGxTSEZJMzFWZTBwbmtpZEJaMkJOUVVRS1ZNTVBWcEEvWHJPZWdydkRnU0c0Ri9KWmNZcXhtczR6TjZOQkVla0c2dUpia2h4ODA1aWpnQkxiKy9aby85aUFrMHdzSlVJcHBjemZSZ3hvOUFvTDN2NjVRVFRjK3B3YzJERVN4RUNDeTVWejlDVEJJd0FEcm5sVUtjNW03Y0tkWGNGdDFBQUFEVnpDQ0ExTXdnZ0k3b0FNQ0FRSUNDR1VVa1UzWldBUzFNQTBHQ1NxR1NJYjNEUUVCQlFVQU1IOHhDekFKQmdOVkJBWVRBbFZUTVJNd0VRWURWUVFLREFwQmNIQnNaU0JKYm1NdU1TWXdKQVlEVlFRTERCMUJjSEJzWlNCRFpYSjBhV1pwWTJGMGFXOXVJRUYxZEdodmNtbDBlVEV6TURFR0ExVUVBd3dxUVhCd2JHVWdhVlIxYm1WeklGTjBiM0psSUVObGNuUnBabWxqWVhScGIyNGdRWFYwYUc5eWFYUjVNQjRYRFRBNU1EWXhOVEl5TURVMU5sb1hEVEUwTURZeE5ESXlNRFUxTmxvd1pERWpNQ0VHQTFVRUF3d2FVSFZ5WTJoaGMyVlNaV05sYVhC";

        // 결제 성공 처리
        IAPResult iapResult = new IAPResult(IAPResult.IAPResponse.RESPONSE_OK);
        PurchaseImpl txdata = new PurchaseImpl(this.getStoreType(), applicationId, transactionId, itemId, tid, purchaseData, signature);
        // The purchase is stored before the result is reported, so getRemainTransactions can
        // return it until consumeItems removes it.
        this.saveTransaction(txdata); // transaction data 저장
        IAP.onPurchase(iapResult, txdata);

        // Only the success path closes with finish; the failure paths in onCreate use
        // onBackPressed instead.
        this.finish(); // activity close
    }

    /**
     * transaction data 저장
     */
    private void saveTransaction(Purchase txdata) {

        Context context = this.getApplicationContext();
        DataManager.saveTransaction(context, txdata);
    }

    /* (non-Javadoc)
     * @see net.zalvovan.m.billing.raven.IIAP#getStoreType()
     */
    @Override
    public String getStoreType() {
        return DummyIAP.TAG;
    }

    /* (non-Javadoc)
     * @see net.zalvovan.m.billing.raven.IIAP#getIapSdkVersion()
     */
    @Override
    public String getIapSdkVersion() {
        return "ver1.0.0";
    }

    /* (non-Javadoc)
     * @see net.zalvovan.m.billing.raven.IIAP#getRemainTransactions(android.content.Context, net.zalvovan.m.billing.raven.listener.OnGetRemainTransactionsListener)
     */
    @Override
    public void getRemainTransactions(Context context, OnGetRemainTransactionsListener listener) {

        // 성공 처리
        IAPResult iapResult = new IAPResult(IAPResult.IAPResponse.RESPONSE_OK);
        // The result is RESPONSE_OK no matter how many stored transactions are found.
        List<Purchase> list = DataManager.loadTransactions(context);
        IAP.onGetRemainTransactions(iapResult, list);
    }

    /* (non-Javadoc)
     * @see net.zalvovan.m.billing.raven.IIAP#purchase(android.app.Activity, long, java.lang.String, net.zalvovan.m.billing.raven.listener.OnPurchaseListener)
     */
    @Override
    public void purchase(Activity activity, long transactionId, String itemId, OnPurchaseListener listener) {

        // iapResult stays null only when transactionId is non-zero and itemId is non-empty. Any
        // non-null value means the request is rejected without starting the activity.
        IAPResult iapResult = null;
        if(0 == transactionId)
            iapResult = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE);
        if(null == itemId)
            iapResult = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE);
        else if(itemId.length() == 0)
            iapResult = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE);

        if(null != iapResult) {
            IAP.onPurchase(iapResult, null);
        } else {
            // The launched instance gets applicationId from this object's field. If that field is
            // null or empty, checkingIntentData in the new activity answers with
            // PARAMETER_INVALIDATE.
            Intent intent = new Intent(activity, DummyIAP.class);
            intent.putExtra("appid", applicationId);
            intent.putExtra("transactionId", transactionId);
            intent.putExtra("pid", itemId);
            activity.startActivity(intent);
        }

    }

    /* (non-Javadoc)
     * @see net.zalvovan.m.billing.raven.IIAP#purchase(android.app.Activity, java.lang.String, long, net.zalvovan.m.billing.raven.listener.OnPurchaseListener)
     */
    @Override
    public void purchase(Activity activity, String itemInfo, long transactionId, OnPurchaseListener listener) {

        ItemInfomation item = null;
        IAPResult iapResult = null;
        try {
            // A malformed itemInfo string ends the call here with PARAMETER_INVALIDATE and no
            // activity launch.
            item = new ItemInfomation(itemInfo);
        } catch (JSONException e) {
            e.printStackTrace();
            iapResult = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE);
            IAP.onPurchase(iapResult, null);
            return;
        }

        // fall back to the application id from the item info
        if(null == applicationId) {
            // Only an unset or empty applicationId is replaced. A value already held by this
            // instance wins over the one in itemInfo, and the replacement stays for later calls on
            // the same object.
            applicationId = item.getApplicationId();
        } else if(applicationId.length() <= 0) {
            applicationId = item.getApplicationId();
        }
        String itemId = item.getProductId();

        // Unlike the other overload, the itemId checked here is the product id parsed from
        // itemInfo, not a parameter.
        if(0 == transactionId)
            iapResult = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE);
        else if(null == itemId)
            iapResult = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE);
        else if(itemId.length() == 0)
            iapResult = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE);

        if(null != iapResult) {
            IAP.onPurchase(iapResult, null);
        } else {
            Intent intent = new Intent(activity, DummyIAP.class);
            intent.putExtra("appid", applicationId);
            intent.putExtra("transactionId", transactionId);
            intent.putExtra("pid", itemId);
            activity.startActivity(intent);
        }
    }

    /* (non-Javadoc)
     * @see net.zalvovan.m.billing.raven.IIAP#consumeItems(android.content.Context, java.util.List, net.zalvovan.m.billing.raven.listener.OnConsumeItemsListener)
     */
    @Override
    public void consumeItems(Context context, List<Purchase> list, OnConsumeItemsListener listener) {

        // Whatever removeTransactions returns is passed to IAP.onConsumeItems as the consumed
        // purchase, and the result is RESPONSE_OK in every case.
        Purchase consumedPurchase = DataManager.removeTransactions(context, list);
        IAPResult iapResult = new IAPResult(IAPResult.IAPResponse.RESPONSE_OK);
        IAP.onConsumeItems(iapResult, consumedPurchase);
    }

}
