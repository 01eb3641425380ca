package com.zalvovan.uiview.contents;

import com.zalvovan.uiview.WebViewConfig;

/** The forum: its intro, the official forum, a guild's forum (the forum kit, not yet in this build). */
public abstract class Forum extends Contents {

    public static class Intro extends Forum {
    }

    public static class Official extends Forum {
    }

    public static class Guild extends Forum {
        private final String guildId;

        public Guild(String guildId) {
            this.guildId = guildId;
        }
    }

    @Override
    protected void open(WebViewConfig config) {
        notSupported();
    }

    @Override
    protected void closeInKit() {
    }
}
