package com.zalvovan.uiview.tos;

import android.net.Uri;

import com.zalvovan.Log;
import com.zalvovan.uiview.notice.NoticeDeepLinkManager;

import java.util.Map;

/**
 * The terms kit's deep links: its answers to the kits that ask for the buy-limit level
 * (nm&lt;gameCode&gt;://&lt;host&gt;/buylimit/level|isshow), the /show result callback, and the links
 * of its web pages to other kits and to the store; the kits' deep links of NoticeDeepLinkManager.
 */
public class TosDeepLinkManager extends NoticeDeepLinkManager {
    private static final String TAG = TosDeepLinkManager.class.getName();

    /** A deep link from a terms page to another kit, which is to close the terms page when it opens. */
    public static Uri appendClose(String url) {
        return Uri.parse(url).buildUpon().appendQueryParameter("close", "termsofservice").build();
    }

    /** nm&lt;gameCode&gt;://&lt;host&gt;/buylimit/level?&lt;params&gt;&amp;level=&lt;level&gt; */
    public static Uri getLimitLevelUri(String host, int level, Map<String, String> params) {
        return build(new Uri.Builder().scheme(getScheme()).authority(host).path("buylimit/level"), params, "level", String.valueOf(level));
    }

    /** nm&lt;gameCode&gt;://&lt;host&gt;/buylimit/isshow?&lt;params&gt;&amp;isShow=true|false */
    public static Uri getIsShowUri(String host, boolean isShow, Map<String, String> params) {
        return build(new Uri.Builder().scheme(getScheme()).authority(host).path("buylimit/isshow"), params, "isShow", String.valueOf(isShow));
    }

    /** &lt;showResult&gt;?&lt;params&gt;&amp;status=1|2[&amp;level=&lt;level&gt;]: 1 closed, 2 failed. */
    public static Uri getShowResultCallbackUri(String showResult, String status, String level, Map<String, String> params) {
        Uri.Builder builder = Uri.parse(showResult).buildUpon();
        if (level != null) {
            builder.appendQueryParameter("level", level);
        }
        return build(builder, params, "status", status);
    }

    private static Uri build(Uri.Builder builder, Map<String, String> params, String key, String value) {
        for (Map.Entry<String, String> param : params.entrySet()) {
            builder.appendQueryParameter(param.getKey(), param.getValue());
        }
        Uri uri = builder.appendQueryParameter(key, value).build();
        Log.i(TAG, uri.toString());
        return uri;
    }
}
