package net.zalvovan.m.billing.raven.pay.deeplink;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class BaseSegment implements ISegment {

    @Override
    public Map<String, String> getQueryParameters(Uri deeplinkUri) {
        Map<String, String> params = new HashMap<String, String>();
        for (String key : deeplinkUri.getQueryParameterNames()) {
            params.put(key, deeplinkUri.getQueryParameter(key));
        }
        return params;
    }

    protected String getJsonParameters(Map<String, String> params) {
        return new JSONObject(params).toString();
    }
}
