package com.zalvovan.uiview.notice;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zalvovan.Log;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ConfigurationImpl;

/**
 * Builds and starts the deep links between kits, nm&lt;gameCode&gt;://&lt;kit&gt;/&lt;path&gt;, that
 * the deep-link activity hands to com.zalvovan.UIView.
 */
public class NoticeDeepLinkManager {
    private final static String TAG = NoticeDeepLinkManager.class.getName();

    /** Closes the kit that opened the notice: nm&lt;gameCode&gt;://&lt;kit&gt;/close. */
    public static Uri getCloseUri(String kit) {
        return getKitUri(kit, "close");
    }

    /** Calls back the kit that opened the notice: nm&lt;gameCode&gt;://&lt;kit&gt;/callback. */
    public static Uri getCallbackUri(String kit) {
        return getKitUri(kit, "callback");
    }

    private static Uri getKitUri(String kit, String path) {
        Uri uri = new Uri.Builder().scheme(getScheme()).authority(kit).path(path).build();
        Log.i(TAG, uri.toString());

        return uri;
    }

    public static Uri getRewardedUri() {
        Uri.Builder builder = new Uri.Builder();

        builder.scheme(getScheme());
        builder.authority("app.event.manager");
        builder.path("purchase");
        builder.appendQueryParameter("resultCode", "0");

        Uri uri = builder.build();
        Log.i(TAG, uri.toString());

        return uri;
    }

    /** A deep link from the notice page to another kit, which is to close the notice when it opens. */
    public static Uri appendClose(String url) {
        return Uri.parse(url).buildUpon().appendQueryParameter("close", "notice").build();
    }

    /** The kit to call back when the deep link's kit closes. */
    public static Uri appendCallback(String url, String callback) {
        return Uri.parse(url).buildUpon().appendQueryParameter("callback", callback).build();
    }

    public static void startDeepLink(Uri uri) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // Needed because the application context, not an Activity, starts the intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(uri);

        Context context = ActivityManager.getInstance().getApplicationContext();
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static String getScheme() {
        return "nm" + ConfigurationImpl.getInstance().getGameCode();
    }
}
