package com.zalvovan.uiview.contents;

import com.zalvovan.uiview.WebViewConfig;

/** The customer support pages (the CustomerSupport kit, not yet in this build). */
public abstract class CustomerSupport extends Contents {

    public static class Home extends CustomerSupport {
    }

    public static class Faq extends CustomerSupport {
    }

    public static class Inquiry extends CustomerSupport {
    }

    public static class Guide extends CustomerSupport {
    }

    public static class InquiryHistory extends CustomerSupport {
    }

    @Override
    protected void open(WebViewConfig config) {
        notSupported();
    }

    @Override
    protected void closeInKit() {
    }
}
