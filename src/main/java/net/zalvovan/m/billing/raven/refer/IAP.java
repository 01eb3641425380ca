package net.zalvovan.m.billing.raven.refer;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import com.zalvovan.core.ActivityManager;
import com.zalvovan.rav.IabBroadcastReceiver;
import com.zalvovan.util.ThreadPoolManager;

import java.util.List;

import net.zalvovan.m.billing.raven.IIAP;
import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.helper.Utility;
import net.zalvovan.m.billing.raven.impl.DummyIAP;
import net.zalvovan.m.billing.raven.impl.GoogleIAP;
import net.zalvovan.m.billing.raven.listener.OnConsumeItemsListener;
import net.zalvovan.m.billing.raven.listener.OnFraudListener;
import net.zalvovan.m.billing.raven.listener.OnGetRemainTransactionsListener;
import net.zalvovan.m.billing.raven.listener.OnGetSubscriptionStatusListener;
import net.zalvovan.m.billing.raven.listener.OnIabBroadcastListener;
import net.zalvovan.m.billing.raven.listener.OnPurchaseListener;
import net.zalvovan.m.billing.raven.listener.OnReplaceSubscriptionsListener;
import net.zalvovan.m.billing.raven.listener.OnRestoreSubscriptionsListener;
import net.zalvovan.m.billing.raven.listener.OnSkuListener;
import net.zalvovan.m.billing.raven.network.request.NmsLogRequest;
import net.zalvovan.m.billing.raven.pay.PayEnvironment;
import net.zalvovan.m.billing.raven.pay.PayTransaction;
import net.zalvovan.m.billing.raven.pay.callback.OnPayCallback;
import net.zalvovan.m.billing.raven.sku.SkuManagerFactory;

/**
 * 결제 API. The store (IIAP) chosen by createIAP reports through the static on* methods, which
 * hand the result to the listener of the one request of that kind in progress.
 */
public class IAP {

    private static final String TAG = "IAP";
    private static final String VERSION = "4.8.0.1";
    private static final String PROMO_ACTION = "com.android.vending.billing.PURCHASES_UPDATED";

    private static IIAP iap = null;
    private static String zone = "real";
    private static boolean debuggable = false;
    private static boolean useNmsLog = true;
    private static boolean useSkuAlert = true;
    private static String nmsLogUrl = null;
    private static int taskId = 0;
    private static IabBroadcastReceiver promoReceiver = null;

    private static OnPurchaseListener purchaseListener = null;
    private static OnGetRemainTransactionsListener remainListener = null;
    private static OnConsumeItemsListener consumeListener = null;

    public static String getVersion() {
        return VERSION;
    }

    public static String getZone() {
        return zone;
    }

    public static void setZone(String zone) {
        IAP.zone = zone;
    }

    public static void setDebuggable(boolean debuggable) {
        IAP.debuggable = debuggable;
    }

    public static void logIAP(String tag, String msg) {
        if (debuggable) {
            Log.d(tag, msg);
        }
    }

    public static void setUseNmsLog(boolean used) {
        useNmsLog = used;
    }

    public static void setUseSkuAlert(boolean used) {
        useSkuAlert = used;
    }

    public static void setNmsLogUrl(String url) {
        nmsLogUrl = url;
    }

    /** Reports products that the store does not sell to the NMS log, when SKU alerts are on. */
    public static void sendSkuAlert(String body) {
        if (!useNmsLog || !useSkuAlert || Utility.isEmpty(nmsLogUrl)) {
            return;
        }
        NmsLogRequest request = new NmsLogRequest(nmsLogUrl);
        request.setParameters(body);
        request.send(ThreadPoolManager.getInstance().getThreadPool());
    }

    private static synchronized int nextTask() {
        return ++taskId;
    }

    /** Store type "dummy" selects the test store DummyIAP; "googleplay" the Play store. */
    public static boolean createIAP(String storeType) {
        Context context = ActivityManager.getInstance().getApplicationContext();
        logIAP(TAG, "createIAP : " + storeType);
        if (context == null) {
            return false;
        } else if (StoreType.GOOGLE_PLAY.getType().equalsIgnoreCase(storeType)) {
            iap = new GoogleIAP(context);
        } else if (StoreType.DUMMY.getType().equalsIgnoreCase(storeType)) {
            iap = new DummyIAP();
        } else {
            return false;
        }
        return true;
    }

    /** Why a request can't start now, or null: no store, or one of its kind still in progress. */
    private static IAPResult refusal(Object inProgress) {
        if (iap == null || ActivityManager.getInstance().getApplicationContext() == null) {
            return new IAPResult(IAPResult.IAPResponse.INITIALIZE_FAIL);
        }
        if (inProgress != null) {
            return new IAPResult(IAPResult.IAPResponse.INITIALIZE_FAIL.getResponse(), "still in progress some request.");
        }
        return null;
    }

    public static int skuList(OnSkuListener listener) {
        int task = nextTask();
        Context context = ActivityManager.getInstance().getApplicationContext();
        try {
            SkuManagerFactory.newInstance(context).querySkuList(new SkuData().toJSONString(), listener);
        } catch (Exception e) {
            e.printStackTrace();
            listener.onSkuList(new IAPResult(IAPResult.IAPResponse.EXCEPTION_OCCURE), null);
        }
        return task;
    }

    public static int getRemainTransactions(OnGetRemainTransactionsListener listener) {
        int task = nextTask();
        IAPResult refused = refusal(remainListener);
        if (refused != null) {
            listener.onGetRemainTransactions(refused, null);
            return task;
        }
        remainListener = listener;
        iap.getRemainTransactions(ActivityManager.getInstance().getApplicationContext(), listener);
        return task;
    }

    public static int purchase(PurchaseData purchaseData, OnPurchaseListener listener) {
        return purchase(ActivityManager.getInstance().getActivity(), purchaseData, listener);
    }

    /** A purchase over the given activity, for a transaction that the pay server opened. */
    public static int purchase(Activity activity, PurchaseData purchaseData, OnPurchaseListener listener) {
        int task = nextTask();
        IAPResult refused = refusal(purchaseListener);
        if (refused == null && activity == null) {
            refused = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(), "Activity is null");
        }
        if (refused != null) {
            listener.onPurchase(refused, null);
            return task;
        }
        purchaseListener = listener;
        iap.purchase(activity, purchaseData.getItemInfo(), purchaseData.getTransactionId(), listener);
        return task;
    }

    /** Consumes (or, when not isPurchase, clears as cancelled) the purchases the server named. */
    public static int consumeItems(ConsumeData consumeData, OnConsumeItemsListener listener) {
        int task = nextTask();
        IAPResult refused = refusal(consumeListener);
        if (refused == null && consumeData.getPurchases().isEmpty()) {
            refused = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE);
        }
        if (refused != null) {
            listener.onConsumeItems(refused);
            return task;
        }
        logIAP(TAG, (consumeData.isPurchase() ? "consume" : "cancel") + " : " + consumeData.getPurchases().size());
        consumeListener = listener;
        iap.consumeItems(ActivityManager.getInstance().getApplicationContext(), consumeData.getPurchases(), listener);
        return task;
    }

    public static void onPurchase(IAPResult result, Purchase purchase) {
        OnPurchaseListener listener = purchaseListener;
        purchaseListener = null;
        logIAP(TAG, "onPurchase : " + result.getResponse() + ", " + result.getMessage());
        if (listener != null) {
            listener.onPurchase(result, purchase);
        }
    }

    public static void onGetRemainTransactions(IAPResult result, List<Purchase> purchases) {
        OnGetRemainTransactionsListener listener = remainListener;
        remainListener = null;
        if (listener != null) {
            listener.onGetRemainTransactions(result, purchases);
        }
    }

    public static void onConsumeItems(IAPResult result, Purchase purchase) {
        OnConsumeItemsListener listener = consumeListener;
        consumeListener = null;
        if (listener != null) {
            listener.onConsumeItems(result);
        }
    }

    /** Asks the pay server whether this player may buy. */
    public static int antiFraud(final OnFraudListener listener) {
        int task = nextTask();
        Context context = ActivityManager.getInstance().getApplicationContext();
        if (context == null) {
            listener.onFraud(new IAPResult(IAPResult.IAPResponse.INITIALIZE_FAIL));
            return task;
        }
        PayTransaction.newInstance(new PayEnvironment.Builder().build(context)).startFraudFlow(new OnPayCallback() {
            @Override
            public void onPay(IAPResult iapResult, int dimension, String extra) {
                listener.onFraud(iapResult);
            }
        });
        return task;
    }

    public static boolean registerGooglePromoListener(final OnIabBroadcastListener listener) {
        Context context = ActivityManager.getInstance().getApplicationContext();
        if (context == null || listener == null) {
            return false;
        }
        unregisterGooglePromoListener();
        promoReceiver = new IabBroadcastReceiver(listener::receivedBroadcast);
        IntentFilter filter = new IntentFilter(PROMO_ACTION);
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(promoReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(promoReceiver, filter);
        }
        return true;
    }

    public static boolean unregisterGooglePromoListener() {
        Context context = ActivityManager.getInstance().getApplicationContext();
        if (context == null || promoReceiver == null) {
            return false;
        }
        context.unregisterReceiver(promoReceiver);
        promoReceiver = null;
        return true;
    }

    // Subscriptions are an iOS API; on Android they answer NOT_SUPPORTED.
    public static int getSubscriptionStatus(OnGetSubscriptionStatusListener listener) {
        listener.onGetSubscriptionStatus(new IAPResult(IAPResult.IAPResponse.NOT_SUPPORTED), null);
        return nextTask();
    }

    public static int restoreSubscriptions(OnRestoreSubscriptionsListener listener) {
        listener.onRestoreSubscriptions(new IAPResult(IAPResult.IAPResponse.NOT_SUPPORTED), null);
        return nextTask();
    }

    public static int replaceSubscriptions(PurchaseData purchaseData, OnReplaceSubscriptionsListener listener) {
        listener.onReplaceSubscriptions(new IAPResult(IAPResult.IAPResponse.NOT_SUPPORTED), null);
        return nextTask();
    }
}
