/*
 * Keeps the review prompt's state in the private customerSupport preferences file: an int status
 * and an int count for each zone and pin id, plus one version string. On a null context every
 * method returns early, giving 0 or null from the loaders; otherwise it opens the preferences
 * lazily through createPreference.
 */
package com.zalvovan.uiview.gamereview;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zalvovan.Configuration;

public class GameReviewDataManager {

    /**
     * Cached on first use, so later calls reuse the file opened with the first context they were
     * given.
     */
    private static SharedPreferences preferences;
    public static final String SETTING_FILENAME = "customerSupport";

    public static final String REVIEW_STATUS = "reviewStatus";
    public static final String REVIEW_COUNT = "reviewCount";
    public static final String KEY_VERSION = "ZalvovanS.CustomerSupportVersion";

    public static void createPreference(Context context) {

        if(null == preferences) {
            preferences = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
        }
    }

    public static void saveReviewStatus(Context context, String pinId, int value) {

        if(context == null) return;

        createPreference(context);

        SharedPreferences.Editor editor = preferences.edit();
        // Key example: zone KR and pin 123 give reviewStatus.KR.123, so the same pin in another
        // zone keeps its own state.
        editor.putInt(REVIEW_STATUS + "." + Configuration.getZone() + "." + pinId, value);
        // commit() writes to disk before it returns.
        editor.commit();
    }

    public static int loadReviewStatus(Context context, String pinId) {

        if(context == null) return 0;

        createPreference(context);

        // Gives 0 when nothing was saved for this zone and pin, the same as a user who was never
        // prompted.
        return preferences.getInt(REVIEW_STATUS + "." + Configuration.getZone() + "." + pinId, 0);
    }

    public static void saveReviewCount(Context context, String pinId, int value) {

        if(context == null) return;

        createPreference(context);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(REVIEW_COUNT + "." + Configuration.getZone() + "." + pinId, value);
        editor.commit();
    }

    public static int loadReviewCount(Context context, String pinId) {

        if(context == null) return 0;

        createPreference(context);

        return preferences.getInt(REVIEW_COUNT + "." + Configuration.getZone() + "." + pinId, 0);
    }

    public static void setVersion(Context context, String version) {

        if(context == null) return;

        createPreference(context);

        SharedPreferences.Editor editor = preferences.edit();
        // An empty or null version removes the key, so getVersion falls back to its default.
        if(TextUtils.isEmpty(version)) {
            editor.remove(KEY_VERSION);
        } else {
            editor.putString(KEY_VERSION, version);
        }
        editor.commit();
    }

    public static String getVersion(Context context) {

        if(context == null) return null;

        createPreference(context);

        // Returns 1.0.0.4000 when no version has been stored.
        return preferences.getString(KEY_VERSION, "1.0.0.4000");
    }
}
