package com.zalvovan.uiview.customersupport;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zalvovan.uiview.common.CommonWebViewDataManager;

import org.json.JSONObject;

/**
 * The customer support's saved data: its kit version, and its pages' "not today" days, which its
 * web view keeps with the common web view's, whose version it also reads.
 */
public class CustomerSupportDataManager {

    private static SharedPreferences preferences;

    public static final String SETTING_FILENAME = "ZalvovanS.CustomerSupport";
    public static final String KEY_VERSION = "ZalvovanS.CustomerSupportVersion";

    public static void setVersion(Context context, String version) {

        if (context == null)
            return;

        createPreference(context);

        SharedPreferences.Editor editor = preferences.edit();

        if (TextUtils.isEmpty(version))
            editor.remove(KEY_VERSION);
        else
            editor.putString(KEY_VERSION, version);

        editor.commit();
    }

    public static String getVersion(Context context) {

        if (context == null)
            return null;

        createPreference(context);

        return preferences.getString(KEY_VERSION, "1.0.0");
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

    public static void createPreference(Context context) {

        if (preferences == null)
            preferences = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
    }
}
