package com.zalvovan.uiview.tos.buylimit;

/**
 * The buy-limit confirmation page as web-view contents (TermsOfService shows it with
 * WebView.contents(...)): its URL and the listener that hears the level and expiration that the
 * page answers (nmwebview/buylimit?level&amp;expire) and the page's errors.
 */
public class BuyLimitContents {

    public interface Listener {
        void onReceived(int buyLimitLevel, long expire);

        void onReportPlatformLog(String message, int errorCode);

        void onReportHandledException(Exception e);
    }

    private final String url;
    private final Listener listener;

    public BuyLimitContents(String url, Listener listener) {
        this.url = url;
        this.listener = listener;
    }

    public String getUrl() {
        return url;
    }

    public Listener getListener() {
        return listener;
    }
}
