package com.zalvovan.uiview;

/** A web view's state (WebView.show): opened, then closed or failed. The values are the Unity bridges' view states. */
public enum WebViewState {
    OPENED(0),
    CLOSED(1),
    FAILED(2);

    private final int value;

    WebViewState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
