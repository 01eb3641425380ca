package com.zalvovan.analytics;

import android.net.Uri;

/**
 * The install referrer of a cross promotion: a promoted game's store link carries the ad key
 * ("adKey=..." as its referrer), which the installed game reports for the attribution.
 */
public class ReferralReceiver {

    /** The link with the ad key as its install referrer. */
    public static String makeReferralUrl(String url, int adKey) {
        return Uri.parse(url).buildUpon().appendQueryParameter("referrer", "adKey=" + adKey).toString();
    }
}
