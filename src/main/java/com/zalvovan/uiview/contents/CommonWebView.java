package com.zalvovan.uiview.contents;

import com.zalvovan.uiview.WebViewConfig;

/** A web page by its URL (the common web view kit, not yet in this build). */
public class CommonWebView extends Contents {
    private final String url;

    public CommonWebView(String url) {
        this.url = url;
    }

    @Override
    protected void open(WebViewConfig config) {
        notSupported();
    }

    @Override
    protected void closeInKit() {
    }
}
