package com.zalvovan.uiview.contents;

import com.zalvovan.uiview.WebViewConfig;

/** The coupon page (the Coupon kit, not yet in this build). */
public class Coupon extends Contents {
    @Override
    protected void open(WebViewConfig config) {
        notSupported();
    }

    @Override
    protected void closeInKit() {
    }
}
