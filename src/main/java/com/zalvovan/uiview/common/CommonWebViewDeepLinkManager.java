package com.zalvovan.uiview.common;

import android.net.Uri;

import com.zalvovan.uiview.notice.NoticeDeepLinkManager;

/**
 * The common web view's deep links: the kits' deep links of NoticeDeepLinkManager (with the
 * billing's purchase link), with this kit's name on the links that leave it.
 */
public class CommonWebViewDeepLinkManager extends NoticeDeepLinkManager {

    /** A deep link from the page to another kit, which is to close the common web view when it opens. */
    public static Uri appendClose(String url) {
        return Uri.parse(url).buildUpon().appendQueryParameter("close", "commonwebview").build();
    }
}
