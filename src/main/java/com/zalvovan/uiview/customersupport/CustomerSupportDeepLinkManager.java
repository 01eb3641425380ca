package com.zalvovan.uiview.customersupport;

import android.net.Uri;

import com.zalvovan.uiview.common.CommonWebViewDeepLinkManager;

/**
 * The customer support's deep links: the common web view's, with this kit's name on the links that
 * leave it.
 */
public class CustomerSupportDeepLinkManager extends CommonWebViewDeepLinkManager {

    /** A deep link from the page to another kit, which is to close the customer support when it opens. */
    public static Uri appendClose(String url) {
        return Uri.parse(url).buildUpon().appendQueryParameter("close", "customersupport").build();
    }
}
