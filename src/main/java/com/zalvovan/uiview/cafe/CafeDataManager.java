package com.zalvovan.uiview.cafe;

import android.content.Context;

import com.zalvovan.storage.KitPreferences;

/**
 * The cafe's saved data: its kit version.
 */
public class CafeDataManager {

    public static final String SETTING_FILENAME = "ZalvovanS.Cafe";
    public static final String KEY_VERSION = "ZalvovanS.CafeVersion";

    private static final KitPreferences store = new KitPreferences(SETTING_FILENAME, KEY_VERSION);

    public static void setVersion(Context context, String version) {
        store.setVersion(context, version);
    }

    public static String getVersion(Context context) {
        return store.getVersion(context);
    }
}
