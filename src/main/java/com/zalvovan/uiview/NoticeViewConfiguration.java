package com.zalvovan.uiview;

/**
 * How the notice dialog shows, built with NoticeViewConfiguration.Builder and set with
 * Notice.setViewConfiguration. The notice's title bar follows Configuration.IS_HIDDEN_NOTICE_TITLE_BAR.
 */
public class NoticeViewConfiguration {
    public static class Builder {
        public Builder() {
        }

        public NoticeViewConfiguration build() {
            return new NoticeViewConfiguration();
        }
    }

    private NoticeViewConfiguration() {
    }

    @Override
    public String toString() {
        return "NoticeViewConfiguration{}";
    }
}
