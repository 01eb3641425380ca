package com.zalvovan.uiview.contents;

import com.zalvovan.uiview.WebViewConfig;

/** The game guide, at a content's page when one is given (the GameGuide kit, not yet in this build). */
public class GameGuide extends Contents {
    private final String contentID;

    public GameGuide(String contentID) {
        this.contentID = contentID;
    }

    @Override
    protected void open(WebViewConfig config) {
        notSupported();
    }

    @Override
    protected void closeInKit() {
    }
}
