package com.zalvovan.uiview.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * The common web view's saved data: its kit version, and the day on which the user chose "not
 * today" for a page's URL, saved as {date: yyyyMMdd, url}. The coupon's and the customer support's
 * web views keep their "not today" here too.
 */
public class CommonWebViewDataManager {

    private static SharedPreferences preferences;

    public static final String SETTING_FILENAME = "ZalvovanS.CommonWebView";
    public static final String KEY_VERSION = "ZalvovanS.CommonWebViewVersion";
    public static final String KEY_TRANSACTION = "ZalvovanS.CommonWebViewNotShowToday_";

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

        if (context == null || data == null)
            return;

        createPreference(context);

        preferences.edit().putString(KEY_TRANSACTION + data.optString("url"), data.optString("date")).commit();
    }

    /** The date saved for the url, or "" when there is none. */
    public static String loadTransactions(Context context, String url) {

        if (context == null || TextUtils.isEmpty(url))
            return "";

        createPreference(context);

        return preferences.getString(KEY_TRANSACTION + url, "");
    }

    public static void createPreference(Context context) {

        if (preferences == null)
            preferences = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
    }
}
