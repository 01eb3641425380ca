package com.zalvovan.uiview.coupon;

import android.net.Uri;

import com.zalvovan.uiview.notice.NoticeDeepLinkManager;

/**
 * The coupon's deep links: the kits' deep links of NoticeDeepLinkManager, with this kit's name on
 * the links that leave it.
 */
public class CouponDeepLinkManager extends NoticeDeepLinkManager {

    /** A deep link from the coupon page to another kit, which is to close the coupon when it opens. */
    public static Uri appendClose(String url) {
        return Uri.parse(url).buildUpon().appendQueryParameter("close", "coupon").build();
    }
}
