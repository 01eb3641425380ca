package com.zalvovan.uiview.cafe;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * The cafe's saved data: its kit version.
 */
public class CafeDataManager {

    private static SharedPreferences preferences;

    public static final String SETTING_FILENAME = "ZalvovanS.Cafe";
    public static final String KEY_VERSION = "ZalvovanS.CafeVersion";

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

    public static void createPreference(Context context) {

        if (preferences == null)
            preferences = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
    }
}
