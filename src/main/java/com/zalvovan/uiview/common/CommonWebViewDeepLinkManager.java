package com.zalvovan.uiview.common;

import android.net.Uri;

import com.zalvovan.uiview.notice.NoticeDeepLinkManager;
import com.zalvovan.uiview.v2.promotion.PromotionDeepLinkManager;

/**
 * The common web view's deep links: the kits' deep links of NoticeDeepLinkManager, with this kit's
 * name on the links that leave it, and the billing's purchase link of PromotionDeepLinkManager.
 */
public class CommonWebViewDeepLinkManager extends NoticeDeepLinkManager {

    /** A deep link from the page to another kit, which is to close the common web view when it opens. */
    public static Uri appendClose(String url) {
        return Uri.parse(url).buildUpon().appendQueryParameter("close", "commonwebview").build();
    }

    /** nmiap&lt;gameCode&gt;://purchase?...: the product bought from the page, answered to app.event.manager/purchase. */
    public static Uri getPurchaseUri(String trackingId, String productCode) {
        return PromotionDeepLinkManager.getPurchaseUri(trackingId, productCode);
    }
}
