package com.zalvovan.uiview.coupon;

import android.content.Context;

import com.zalvovan.storage.KitPreferences;
import com.zalvovan.uiview.common.CommonWebViewDataManager;

/**
 * The coupon's saved data: its kit version, and the "not today" day of the coupon page, which its
 * dialog (a common web view) keeps with the common web view's.
 */
public class CouponDataManager {

    public static final String SETTING_FILENAME = "ZalvovanS.Coupon";
    public static final String KEY_VERSION = "ZalvovanS.CouponVersion";

    private static final KitPreferences store = new KitPreferences(SETTING_FILENAME, KEY_VERSION);

    public static void setVersion(Context context, String version) {
        store.setVersion(context, version);
    }

    public static String getVersion(Context context) {
        return store.getVersion(context);
    }

    /** The date on which "not today" was chosen for the url, or "" when there is none. */
    public static String loadTransactions(Context context, String url) {
        return CommonWebViewDataManager.loadTransactions(context, url);
    }
}
