/*
 * Keeps one version string in a private SharedPreferences file, opened once into a static field
 * that both accessors share. Storing a null or empty version removes the key, and reading a
 * missing key returns "1.0.0".
 */
package com.zalvovan.naver;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class NaverDataManager {

    private static SharedPreferences preferences;

    public static final String SETTING_FILENAME  = "ZalvovanS.Auth";
    public static final String KEY_VERSION = "ZalvovanS.NaverVersion";

    public static void setVersion(Context context, String version) {

        if (context == null)
            return;

        createPreference(context);

        SharedPreferences.Editor editor = preferences.edit();

        if (TextUtils.isEmpty(version))
            editor.remove(KEY_VERSION);
        else
            editor.putString(KEY_VERSION, version);

        // commit() writes synchronously and returns whether the write succeeded; that result is
        // ignored here.
        editor.commit();
    }

    public static String getVersion(Context context) {

        if (context == null)
            return null;

        createPreference(context);

        return preferences.getString(KEY_VERSION, "1.0.0");
    }

    public static void createPreference(Context context) {

        // Opened only on first use; later calls reuse the same instance and ignore the context
        // passed in.
        if (preferences == null)
            preferences = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
    }
}
