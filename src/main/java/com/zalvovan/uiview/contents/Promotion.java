package com.zalvovan.uiview.contents;

import com.zalvovan.uiview.WebViewConfig;

/**
 * The promotion at one of the Promotion kit's locations (main, event, etc, or one the game names);
 * the kit has no monitoring location, so Monitoring fails.
 */
public class Promotion extends Contents {
    private final int location;

    public Promotion(int location) {
        this.location = location;
    }

    public static class Main extends Promotion {
        public Main() {
            super(0);
        }

        @Override
        protected int getLocation() {
            return com.zalvovan.uiview.v2.Promotion.MAIN;
        }
    }

    public static class Event extends Promotion {
        public Event() {
            super(0);
        }

        @Override
        protected int getLocation() {
            return com.zalvovan.uiview.v2.Promotion.EVENT;
        }
    }

    public static class Etc extends Promotion {
        public Etc() {
            super(0);
        }

        @Override
        protected int getLocation() {
            return com.zalvovan.uiview.v2.Promotion.ETC;
        }
    }

    public static class Monitoring extends Promotion {
        public Monitoring() {
            super(0);
        }

        @Override
        protected void open(WebViewConfig config) {
            notSupported();
        }
    }

    protected int getLocation() {
        return location;
    }

    @Override
    protected void open(WebViewConfig config) {
        com.zalvovan.uiview.v2.Promotion.getInstance().show(getLocation(), kitListener());
    }

    @Override
    protected void closeInKit() {
        com.zalvovan.uiview.v2.Promotion.getInstance().close();
    }
}
