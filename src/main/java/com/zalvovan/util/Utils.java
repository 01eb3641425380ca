package com.zalvovan.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.TypedValue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Device and resource helpers shared by every part of the SDK. Resources are looked up by name in
 * the app's package, so the kits find their layouts, views and strings without R classes.
 */
public class Utils {
    private static final String TAG = Utils.class.getSimpleName();
    private static final String ADVERTISING_ID_CLIENT = "com.google.android.gms.ads.identifier.AdvertisingIdClient";

    private static String advertisingId;

    public interface AdvertisingIdCallback {
        void onReceived(String advertisingId);
    }

    public static int getResourceId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getViewId(Context context, String name) {
        return getResourceId(context, "id", name);
    }

    public static int getLayoutId(Context context, String name) {
        return getResourceId(context, "layout", name);
    }

    public static int getStringId(Context context, String name) {
        return getResourceId(context, "string", name);
    }

    public static int getDrawableId(Context context, String name) {
        return getResourceId(context, "drawable", name);
    }

    public static int dpToPixel(float dp, Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static boolean containsClass(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public static long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    /** The device's time zone ID, for example "Asia/Seoul". */
    public static String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    /** The device's current offset from UTC as logs carry it, for example "+09:00". */
    public static String getTimeZoneOnLog() {
        int minutes = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
        return String.format(Locale.US, "%s%02d:%02d", minutes < 0 ? "-" : "+", Math.abs(minutes) / 60, Math.abs(minutes) % 60);
    }

    public static String getAndroidID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The app's version name, or "" when the package has none. */
    public static String getAppVersion(Context context) {
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getApplicationName(Context context) {
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    /** The text on the clipboard, or "" when there is none. */
    public static String getClipData(Activity activity) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard == null ? null : clipboard.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null)
            return "";
        return clip.getItemAt(0).getText().toString();
    }

    /** Whether a page may name the JS function to call back: an identifier, or identifiers joined by dots. */
    public static boolean isValidJsFunctionName(String name) {
        return name != null && name.matches("[A-Za-z_$][A-Za-z0-9_$.]*");
    }

    /** Whether both URLs have the same host (false when either has none). */
    public static boolean isSameHost(String url, String otherUrl) {
        String host = url == null ? null : Uri.parse(url).getHost();
        return host != null && otherUrl != null && host.equalsIgnoreCase(Uri.parse(otherUrl).getHost());
    }

    public static boolean checkPermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Whether some activity on the device can open the URL. */
    public static boolean isAvailableIntent(Context context, String url) {
        if (url == null)
            return false;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    /** Whether the file is in the app's files directory. */
    public static boolean isExistFile(Context context, String fileName) {
        return new File(context.getFilesDir(), fileName).exists();
    }

    /**
     * Returns the advertising ID known so far (null before the first look-up ends). With a
     * callback, it looks the ID up through Google Play services' AdvertisingIdClient off the main
     * thread and hands it to the callback on the main thread (null where Play services are absent).
     */
    public static String getAdvertisingId(final Context context, final AdvertisingIdCallback callback) {
        if (callback != null) {
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            ThreadPoolManager.getInstance().getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Object info = Class.forName(ADVERTISING_ID_CLIENT).getMethod("getAdvertisingIdInfo", Context.class).invoke(null, context);
                        advertisingId = (String) info.getClass().getMethod("getId").invoke(info);
                    } catch (Exception e) {
                        com.zalvovan.Log.w(TAG, "advertising ID unavailable : " + e);
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onReceived(advertisingId);
                        }
                    });
                }
            });
        }
        return advertisingId;
    }

    public static Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<String, Object>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, fromJson(object.get(key)));
        }
        return map;
    }

    public static List<Object> toList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<Object>();
        for (int i = 0; i < array.length(); i++)
            list.add(fromJson(array.get(i)));
        return list;
    }

    private static Object fromJson(Object value) throws JSONException {
        if (value instanceof JSONObject)
            return toMap((JSONObject) value);
        if (value instanceof JSONArray)
            return toList((JSONArray) value);
        return value == JSONObject.NULL ? null : value;
    }
}
