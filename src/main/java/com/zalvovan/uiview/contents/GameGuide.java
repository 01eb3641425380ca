package com.zalvovan.uiview.contents;

import com.zalvovan.uiview.WebViewConfig;

/** The game guide, shown by the GameGuide kit, at a content's page when one is given. */
public class GameGuide extends Contents {
    private final String contentID;

    public GameGuide(String contentID) {
        this.contentID = contentID;
    }

    @Override
    protected void open(WebViewConfig config) {
        com.zalvovan.uiview.GameGuide.show(contentID, kitListener());
    }

    @Override
    protected void closeInKit() {
        com.zalvovan.uiview.GameGuide.getInstance().close();
    }
}
