package com.zalvovan.uiview.contents;

import com.zalvovan.uiview.WebViewConfig;

/** The promotion at one of its locations (the Promotion kit, not yet in this build). */
public class Promotion extends Contents {
    private final int location;

    public Promotion(int location) {
        this.location = location;
    }

    public static class Main extends Promotion {
        public Main() {
            super(0);
        }
    }

    public static class Event extends Promotion {
        public Event() {
            super(0);
        }
    }

    public static class Etc extends Promotion {
        public Etc() {
            super(0);
        }
    }

    public static class Monitoring extends Promotion {
        public Monitoring() {
            super(0);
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
