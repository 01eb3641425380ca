package com.zalvovan.uiview.customersupport;

import android.content.Context;

import com.zalvovan.storage.KitPreferences;
import com.zalvovan.uiview.common.CommonWebViewDataManager;

import org.json.JSONObject;

/**
 * The customer support's saved data: its kit version, and its pages' "not today" days, which its
 * web view keeps with the common web view's, whose version it also reads.
 */
public class CustomerSupportDataManager {

    public static final String SETTING_FILENAME = "ZalvovanS.CustomerSupport";
    public static final String KEY_VERSION = "ZalvovanS.CustomerSupportVersion";

    private static final KitPreferences store = new KitPreferences(SETTING_FILENAME, KEY_VERSION);

    public static void setVersion(Context context, String version) {
        store.setVersion(context, version);
    }

    public static String getVersion(Context context) {
        return store.getVersion(context);
    }

    /** Saves data's date under its url. */
    public static void saveTransaction(Context context, JSONObject data) {
        CommonWebViewDataManager.saveTransaction(context, data);
    }

    /** The date saved for the url, or "" when there is none. */
    public static String loadTransactions(Context context, String url) {
        return CommonWebViewDataManager.loadTransactions(context, url);
    }

    public static String getCommonWebViewVersion(Context context) {
        return CommonWebViewDataManager.getVersion(context);
    }
}
