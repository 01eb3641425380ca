package com.zalvovan.uiview.coupon;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zalvovan.uiview.common.CommonWebViewDataManager;

/**
 * The coupon's saved data: its kit version, and the "not today" day of the coupon page, which its
 * dialog (a common web view) keeps with the common web view's.
 */
public class CouponDataManager {

    private static SharedPreferences preferences;

    public static final String SETTING_FILENAME = "ZalvovanS.Coupon";
    public static final String KEY_VERSION = "ZalvovanS.CouponVersion";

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

    /** The date on which "not today" was chosen for the url, or "" when there is none. */
    public static String loadTransactions(Context context, String url) {
        return CommonWebViewDataManager.loadTransactions(context, url);
    }

    public static void createPreference(Context context) {

        if (preferences == null)
            preferences = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
    }
}
