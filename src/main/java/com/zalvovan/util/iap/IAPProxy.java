/*
 * Bridges static calls, each given an Activity, to one lazily created NativeIAP held by a
 * process-wide IAPProxy singleton. Every public method wraps its work in a Runnable handed to
 * activity.runOnUiThread, so the NativeIAP call runs on the main thread: at once if the caller is
 * already on it, otherwise later from the main thread's queue. Inside each Runnable,
 * checkNativeIAP fetches the singleton and creates its NativeIAP on first use, so the first call
 * to run builds it and all later calls share it. Arguments pass through unchanged, and the last
 * five calls also pass the activity itself.
 */
package com.zalvovan.util.iap;

import android.app.Activity;

import net.zalvovan.m.billing.raven.ext.NativeIAP;

public class IAPProxy {
    static IAPProxy theInstance;

    private static final String TAG = "IAPProxy";

    /**
     * Shared by every call; it stays null until the first Runnable reaches checkNativeIAP, and
     * only that method assigns it.
     */
    private NativeIAP nativeIAP = null;
    /**
     * Called only from inside the UI-thread Runnables, so the null check and the creation both
     * happen on the main thread and two first calls cannot each build a NativeIAP.
     */
    private static IAPProxy checkNativeIAP() {
        IAPProxy iapProxy = IAPProxy.get();
        if (iapProxy == null) {
            return null;
        }

        if (iapProxy.nativeIAP == null) {
            iapProxy.nativeIAP = new NativeIAP();
        }

        return iapProxy;
    }

    public static void getVersion(Activity activity, final String objectName, final String callback) {
        // The arguments are final because the Runnable can run after this method has returned.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                IAPProxy iapProxy = checkNativeIAP();
                // Android routes System.out to the device log.
                System.out.println("called android getVersion!!! " + objectName + " , " + callback);
                iapProxy.nativeIAP.getVersion(objectName, callback);
            }
        });
    }

    public static void setZone(Activity activity, final String zone) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                IAPProxy iapProxy = checkNativeIAP();
                iapProxy.nativeIAP.setZone(zone);
            }
        });
    }

    public static void setUseNmsLog(Activity activity, final boolean useNmsLog) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                IAPProxy iapProxy = checkNativeIAP();
                iapProxy.nativeIAP.setUseNmsLog(useNmsLog);
            }
        });
    }

    public static void setUseSkuAlert(Activity activity, final boolean useSkuAlert) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                IAPProxy iapProxy = checkNativeIAP();
                iapProxy.nativeIAP.setUseSkuAlert(useSkuAlert);
            }
        });
    }

    public static void setNmsLogUrl(Activity activity, final String url) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                IAPProxy iapProxy = checkNativeIAP();
                iapProxy.nativeIAP.setNmsLogUrl(url);
            }
        });
    }

    /**
     * Posted like every other call, so a purchase or query made later from the same thread is
     * queued behind it.
     */
    public static void createIAP(Activity activity, final String storeType, final boolean debuggable, final String objectName, final String callback) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                IAPProxy iapProxy = checkNativeIAP();
                iapProxy.nativeIAP.createIAP(storeType, debuggable, objectName, callback);
            }
        });
    }

    public static void getRemainTransactions(Activity activity, final String objectName, final String callback) {
        activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    IAPProxy iapProxy = checkNativeIAP();
                    // Unlike the setters above, these calls also hand the activity to NativeIAP;
                    // the anonymous class can read the parameter because it is never reassigned.
                    iapProxy.nativeIAP.getRemainTransactions(activity, objectName, callback);
                }
        });
    }

    public static void purchase(Activity activity, final String productId, final String objectName, final String callback) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IAPProxy iapProxy = checkNativeIAP();
                iapProxy.nativeIAP.purchase(activity, productId, objectName, callback);
            }
        });
    }

    public static void consumeItems(Activity activity, final String transactionsJsonString, final String objectName, final String callback) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IAPProxy iapProxy = checkNativeIAP();
                iapProxy.nativeIAP.consumeItems(activity, transactionsJsonString, objectName, callback);
            }
        });
    }

    public static void skuList(Activity activity, final String skuListJsonString, final String objectName, final String callback) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IAPProxy iapProxy = checkNativeIAP();
                iapProxy.nativeIAP.skuList(activity, skuListJsonString, objectName, callback);
            }
        });
    }

    public static void antiFraud(Activity activity, final String transactionJson, final String objectName, final String callback) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IAPProxy iapProxy = checkNativeIAP();
                iapProxy.nativeIAP.antiFraud(activity, transactionJson, objectName, callback);
            }
        });
    }

    /**
     * Returns the single instance from Holder, which the JVM builds on the first call.
     */
    public static IAPProxy get() {
        return Holder.instance;
    }

    private static class Holder {
        private static final IAPProxy instance = new IAPProxy();
    }
}
