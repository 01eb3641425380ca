/*
 * Writes key-value pairs into a web page's sessionStorage by loading javascript URLs into the
 * given WebView. Each key and value is escaped so it can sit inside a single-quoted JavaScript
 * string.
 */
package com.zalvovan.uiview.customshop;

import android.webkit.WebView;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class WebViewSessionStorage {

    WebView webView;

    public WebViewSessionStorage(WebView webview) {
        webView = webview;
    }

    // Escapes a value for use inside a single-quoted JavaScript string literal
    static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are replaced first so that the ones added for quotes and line breaks are not
        // doubled again; for example, O'Neil becomes O\'Neil.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    public void setItem(String key, String value) {
        if (webView == null) {
            return;
        }
        // A null key or value is appended as the text null, so the page stores the string null.
        webView.loadUrl("javascript:(function(){window.sessionStorage.setItem('" + escapeJs(key) + "','" + escapeJs(value) + "');})()");
    }

    public void setItems(Map<String, String> items) {
        if (webView == null) {
            return;
        }
        Set<String> keys = items.keySet();
        if(keys.isEmpty()) {
            return;
        }

        // All pairs go into one script, so a map of n entries costs one load instead of n.
        StringBuilder stb = new StringBuilder();
        stb.append("javascript:(function(){");

        String key;
        String value;
        for (Iterator<String> it = keys.iterator(); it.hasNext();) {
            key = it.next();
            value = items.get(key);
            stb.append("window.sessionStorage.setItem('").append(escapeJs(key)).append("','").append(escapeJs(value)).append("');");
        }

        stb.append("})()");

        webView.loadUrl(stb.toString());
    }
}
