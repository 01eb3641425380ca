package com.zalvovan.uiview.notice;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * Notice's saved data: its kit version, each player's skip count (sign-ins so far, which the
 * intro notice compares with the server's skipCount) and the day on which the user chose
 * "not today" for a notice URL, saved as {date: yyyyMMdd, url}.
 */
public class NoticeDataManager {

    private static SharedPreferences preferences;

    public static final String SETTING_FILENAME = "ZalvovanS.Notice";
    public static final String KEY_VERSION = "ZalvovanS.NoticeVersion";
    public static final String KEY_SKIP_COUNT = "ZalvovanS.NoticeSkipCount";
    public static final String KEY_TRANSACTION = "ZalvovanS.NoticeNotShowToday_";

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

    public static void setSkipCount(Context context, String playerId, long value) {

        if (context == null)
            return;

        createPreference(context);

        preferences.edit().putLong(KEY_SKIP_COUNT + "_" + playerId, value).commit();
    }

    /** 0 when nothing is saved for the player, or without a context. */
    public static long getSkipCount(Context context, String playerId) {

        if (context == null)
            return 0;

        createPreference(context);

        return preferences.getLong(KEY_SKIP_COUNT + "_" + playerId, 0);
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
