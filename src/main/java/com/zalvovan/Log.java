package com.zalvovan;

/**
 * The SDK's log. v, d and i print only while Configuration.getUseLog() is on; w and e always
 * print. The API* forms trace public API calls, their callbacks and return values.
 */
public class Log {
    private static final String API_TAG = "ZalvovanS";

    public static void v(String tag, String msg) {
        if (Configuration.getUseLog())
            android.util.Log.v(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        if (Configuration.getUseLog())
            android.util.Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        if (Configuration.getUseLog())
            android.util.Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        android.util.Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }

    /** A null params means the API takes no parameters. */
    public static void APICalled(String api, String params) {
        i(API_TAG, "[Called] " + api + (params == null ? "" : " : " + params));
    }

    public static void APICallback(String api, String value) {
        i(API_TAG, "[Callback] " + api + " : " + value);
    }

    public static void APIReturn(String api, String value) {
        i(API_TAG, "[Return] " + api + " : " + value);
    }
}
