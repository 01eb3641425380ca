package com.zalvovan.util;

import android.content.Context;
import android.net.Uri;
import android.webkit.CookieManager;

import com.zalvovan.core.SessionImpl;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Cookies for the SDK's web views.
 */
public class CookieHelper {

    /**
     * Sets the cookies on every host of the session's URL map, where the SDK's pages come from.
     */
    public static void setZalvovanCookies(Context context, Map<String, String> cookies) {
        Set<String> hosts = new LinkedHashSet<String>();
        for (String url : SessionImpl.getInstance().getUrls().values()) {
            String host = url.startsWith("http") ? Uri.parse(url).getHost() : null;
            if (host != null)
                hosts.add(host);
        }
        for (String host : hosts)
            setCookies(context, host, cookies);
    }

    /**
     * Sets the cookies for a domain (a leading dot takes in its subdomains) or a URL. A null value
     * is set empty.
     */
    public static void setCookies(Context context, String domain, Map<String, String> cookies) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        boolean isUrl = domain.contains("://");
        String url = isUrl ? domain : "http://" + (domain.startsWith(".") ? domain.substring(1) : domain);
        for (Map.Entry<String, String> cookie : cookies.entrySet()) {
            String value = cookie.getKey() + "=" + (cookie.getValue() == null ? "" : cookie.getValue());
            cookieManager.setCookie(url, isUrl ? value : value + "; domain=" + domain);
        }
        cookieManager.flush();
    }
}
