package com.zalvovan.uiview.contents;

import com.zalvovan.uiview.WebViewConfig;

/** The channel connection pages: no kit of this program shows them, so they fail. */
public abstract class ChannelConnect extends Contents {

    public static class Default extends ChannelConnect {
    }

    public static class Link extends ChannelConnect {
    }

    public static class Guest extends ChannelConnect {
    }

    @Override
    protected void open(WebViewConfig config) {
        notSupported();
    }

    @Override
    protected void closeInKit() {
    }
}
