package com.zalvovan.facebook;

import android.content.Context;

import com.zalvovan.storage.KitPreferences;

public class FacebookDataManager {

    public static final String SETTING_FILENAME = "ZalvovanS.Auth";
    public static final String KEY_VERSION = "ZalvovanS.FacebookVersion";

    private static final KitPreferences store = new KitPreferences(SETTING_FILENAME, KEY_VERSION);

    public static void setVersion(Context context, String version) {
        store.setVersion(context, version);
    }

    public static String getVersion(Context context) {
        return store.getVersion(context);
    }
}
