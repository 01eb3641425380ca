package com.zalvovan.uiview.contents;

import com.zalvovan.ForumUIView;
import com.zalvovan.uiview.WebViewConfig;

/**
 * The forum, shown by the forum kit: the official community, a guild's community; the kit has no
 * intro page, so Intro fails.
 */
public abstract class Forum extends Contents {

    public static class Intro extends Forum {
        @Override
        protected void open(WebViewConfig config) {
            notSupported();
        }
    }

    public static class Official extends Forum {
        @Override
        protected void open(WebViewConfig config) {
            ForumUIView.showForumWebView(kitListener());
        }
    }

    public static class Guild extends Forum {
        private final String guildId;

        public Guild(String guildId) {
            this.guildId = guildId;
        }

        @Override
        protected void open(WebViewConfig config) {
            ForumUIView.showForumWebView(guildId, kitListener());
        }
    }

    @Override
    protected void closeInKit() {
        ForumUIView.getInstance().close();
    }
}
