package com.zalvovan.uiview.contents;

import com.zalvovan.UIView;
import com.zalvovan.uiview.WebViewConfig;

/** The notice board, shown by the Notice kit at its intro or in-game location. */
public abstract class Notice extends Contents {

    public static class Intro extends Notice {
        @Override
        protected void open(WebViewConfig config) {
            UIView.show(com.zalvovan.uiview.Notice.INTRO, kitListener());
        }
    }

    public static class InGame extends Notice {
        @Override
        protected void open(WebViewConfig config) {
            UIView.show(com.zalvovan.uiview.Notice.INGAME, kitListener());
        }
    }

    @Override
    protected void closeInKit() {
        com.zalvovan.uiview.Notice.getInstance().close();
    }
}
