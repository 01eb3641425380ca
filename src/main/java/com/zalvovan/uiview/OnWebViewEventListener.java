package com.zalvovan.uiview;

/** Hears the states of a web view that WebView.show opened, each with its result. */
public interface OnWebViewEventListener {
    void onEvent(WebViewState state, WebViewResult result);
}
