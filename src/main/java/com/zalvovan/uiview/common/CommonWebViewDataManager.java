package com.zalvovan.uiview.common;

import android.content.Context;

import com.zalvovan.storage.KitPreferences;

import org.json.JSONObject;

/**
 * The common web view's saved data: its kit version, and the day on which the user chose "not
 * today" for a page's URL, saved as {date: yyyyMMdd, url}. The coupon's and the customer support's
 * web views keep their "not today" here too.
 */
public class CommonWebViewDataManager {

    public static final String SETTING_FILENAME = "ZalvovanS.CommonWebView";
    public static final String KEY_VERSION = "ZalvovanS.CommonWebViewVersion";
    public static final String KEY_TRANSACTION = "ZalvovanS.CommonWebViewNotShowToday_";

    private static final KitPreferences store = new KitPreferences(SETTING_FILENAME, KEY_VERSION);

    public static void setVersion(Context context, String version) {
        store.setVersion(context, version);
    }

    public static String getVersion(Context context) {
        return store.getVersion(context);
    }

    /** Saves data's date under its url. */
    public static void saveTransaction(Context context, JSONObject data) {
        store.saveTransaction(context, KEY_TRANSACTION, data);
    }

    /** The date saved for the url, or "" when there is none. */
    public static String loadTransactions(Context context, String url) {
        return store.loadTransactions(context, KEY_TRANSACTION, url);
    }
}
