package com.zalvovan.uiview.exit;

import android.content.Context;

import com.zalvovan.storage.KitPreferences;

/**
 * The exit view's saved data: its kit version.
 */
public class ExitDataManager {

    public static final String SETTING_FILENAME = "ZalvovanS.Exit";
    public static final String KEY_VERSION = "ZalvovanS.ExitVersion";

    private static final KitPreferences store = new KitPreferences(SETTING_FILENAME, KEY_VERSION);

    public static void setVersion(Context context, String version) {
        store.setVersion(context, version);
    }

    public static String getVersion(Context context) {
        return store.getVersion(context);
    }
}
