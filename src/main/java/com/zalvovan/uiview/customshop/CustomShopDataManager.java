package com.zalvovan.uiview.customshop;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The custom shop's saved data: its kit version (null until a session saves it), and the SKU list
 * with the store's prices, which the billing's skulist deep link (CustomShopDeepLinkManager.
 * getSkuListUri) stores in the default preferences under its storedKey, SKU_LIST_KEY.
 */
public class CustomShopDataManager {

    public static final String SETTING_FILENAME = "ZalvovanS.CustomShop";
    public static final String KEY_KIT_VERSION = "ZalvovanS.CustomShopVersion";
    public static final String SKU_LIST_KEY = "ZalvovanS.CustomShopSkuList";

    private final Context context;

    public CustomShopDataManager(Context context) {
        this.context = context;
    }

    public String getKitVersion() {
        return context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE).getString(KEY_KIT_VERSION, null);
    }

    public void setKitVersion(String version) {
        context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE).edit().putString(KEY_KIT_VERSION, version).commit();
    }

    /** The SKU list as JSON, [{productCode, dispAmount}, ...], or "" before the billing has stored one. */
    public String getSkuList() {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(SKU_LIST_KEY, "");
    }
}
