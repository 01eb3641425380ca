package com.zalvovan.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * A kit's preferences file with the kit's version in it, as the kits' data managers keep them,
 * and the days on which the user chose "not today" for a page, saved as {date: yyyyMMdd, url}
 * under a key and the page's URL. The context's preferences are Android's one instance per file.
 */
public class KitPreferences {
    private final String fileName;
    private final String versionKey;

    public KitPreferences(String fileName, String versionKey) {
        this.fileName = fileName;
        this.versionKey = versionKey;
    }

    public SharedPreferences open(Context context) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    /** An empty or null version removes the saved one; without a context nothing is saved. */
    public void setVersion(Context context, String version) {
        if (context == null)
            return;

        SharedPreferences.Editor editor = open(context).edit();
        if (TextUtils.isEmpty(version))
            editor.remove(versionKey);
        else
            editor.putString(versionKey, version);
        editor.commit();
    }

    /** "1.0.0" while none is saved; null without a context. */
    public String getVersion(Context context) {
        return context == null ? null : open(context).getString(versionKey, "1.0.0");
    }

    /** Saves data's date under the key and data's url. */
    public void saveTransaction(Context context, String key, JSONObject data) {
        if (context == null || data == null)
            return;

        open(context).edit().putString(key + data.optString("url"), data.optString("date")).commit();
    }

    /** The date saved under the key and the url, or "" when there is none. */
    public String loadTransactions(Context context, String key, String url) {
        if (context == null || TextUtils.isEmpty(url))
            return "";

        return open(context).getString(key + url, "");
    }
}
