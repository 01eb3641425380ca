package net.zalvovan.m.billing.raven.pay.deeplink;

import android.net.Uri;

import java.util.Map;

import net.zalvovan.m.billing.raven.pay.callback.OnSegmentCallback;

/**
 * One host of the nmiap<gameCode>:// deep link.
 */
public interface ISegment {

    Map<String, String> getQueryParameters(Uri deeplinkUri);

    /** The request built from the parameters, or null when a required one is missing. */
    Object convertQueryToObject(Map<String, String> params);

    void execute(Object contextOrActivity, Object data, Map<String, String> params, OnSegmentCallback callback);
}
