package com.zalvovan.uiview.notice;

import android.net.Uri;

import com.zalvovan.Log;
import com.zalvovan.uiview.gameguide.GameGuideDeepLinkManager;
import com.zalvovan.uiview.v2.promotion.PromotionDeepLinkManager;

/**
 * Builds and starts the deep links between kits, nm&lt;gameCode&gt;://&lt;kit&gt;/&lt;path&gt;, that
 * the deep-link activity hands to com.zalvovan.UIView; the scheme, the start and the billing's
 * purchase link are PromotionDeepLinkManager's.
 */
public class NoticeDeepLinkManager extends PromotionDeepLinkManager {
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

    /** The kits' rewarded link, nm&lt;gameCode&gt;://app.event.manager/purchase?resultCode=0. */
    public static Uri getRewardedUri() {
        return GameGuideDeepLinkManager.getRewardedUri();
    }

    /** A deep link from the notice page to another kit, which is to close the notice when it opens. */
    public static Uri appendClose(String url) {
        return Uri.parse(url).buildUpon().appendQueryParameter("close", "notice").build();
    }

    /** The kit to call back when the deep link's kit closes. */
    public static Uri appendCallback(String url, String callback) {
        return Uri.parse(url).buildUpon().appendQueryParameter("callback", callback).build();
    }
}
