package com.zalvovan.uiview.notice;

import android.content.Context;

import com.zalvovan.storage.KitPreferences;

import org.json.JSONObject;

/**
 * Notice's saved data: its kit version, each player's skip count (sign-ins so far, which the
 * intro notice compares with the server's skipCount) and the day on which the user chose
 * "not today" for a notice URL, saved as {date: yyyyMMdd, url}.
 */
public class NoticeDataManager {

    public static final String SETTING_FILENAME = "ZalvovanS.Notice";
    public static final String KEY_VERSION = "ZalvovanS.NoticeVersion";
    public static final String KEY_SKIP_COUNT = "ZalvovanS.NoticeSkipCount";
    public static final String KEY_TRANSACTION = "ZalvovanS.NoticeNotShowToday_";

    private static final KitPreferences store = new KitPreferences(SETTING_FILENAME, KEY_VERSION);

    public static void setVersion(Context context, String version) {
        store.setVersion(context, version);
    }

    public static String getVersion(Context context) {
        return store.getVersion(context);
    }

    public static void setSkipCount(Context context, String playerId, long value) {

        if (context == null)
            return;

        store.open(context).edit().putLong(KEY_SKIP_COUNT + "_" + playerId, value).commit();
    }

    /** 0 when nothing is saved for the player, or without a context. */
    public static long getSkipCount(Context context, String playerId) {

        if (context == null)
            return 0;

        return store.open(context).getLong(KEY_SKIP_COUNT + "_" + playerId, 0);
    }

    /** Saves data's date under its url. */
    public static void saveTransaction(Context context, JSONObject data) {
        store.saveTransaction(context, KEY_TRANSACTION, data);
    }

    /** The date saved for the url, or "" when there is none. */
    public static String loadTransactions(Context context, String url) {
        return store.loadTransactions(context, KEY_TRANSACTION, url);
    }
}
