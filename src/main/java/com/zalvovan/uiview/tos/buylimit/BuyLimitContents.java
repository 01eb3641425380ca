package com.zalvovan.uiview.tos.buylimit;

import android.app.Activity;
import android.content.DialogInterface;

import com.zalvovan.core.ActivityManager;
import com.zalvovan.uiview.WebViewConfig;
import com.zalvovan.uiview.WebViewResult;
import com.zalvovan.uiview.WebViewState;
import com.zalvovan.uiview.contents.Contents;
import com.zalvovan.uiview.tos.BuyLimitDialog;

/**
 * The buy-limit confirmation page as web-view contents (TermsOfService shows it with
 * WebView.contents(...)), in the terms kit's BuyLimitDialog. The listener hears the level and
 * expiration that the page answers (nmwebview/buylimit?level&amp;expire), and the page's errors;
 * the answer closes the page with result code 1, closing it before the answer with 131073.
 */
public class BuyLimitContents extends Contents {

    public interface Listener {
        void onReceived(int buyLimitLevel, long expire);

        void onReportPlatformLog(String message, int errorCode);

        void onReportHandledException(Exception e);
    }

    private final String url;
    private final Listener listener;
    private BuyLimitDialog dialog;

    public BuyLimitContents(String url, Listener listener) {
        this.url = url;
        this.listener = listener;
    }

    @Override
    protected void open(WebViewConfig config) {
        Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null) {
            report(WebViewState.FAILED, new WebViewResult(2, "Activity is null", null));
            return;
        }
        dialog = new BuyLimitDialog(activity, url, android.R.style.Theme_Translucent_NoTitleBar, new BuyLimitDialog.Listener() {
            @Override
            public void onClosed() {
                report(WebViewState.CLOSED, new WebViewResult(1, "closed", null));
            }

            @Override
            public void onRewarded() {
            }

            @Override
            public void onReceived(int level, long expire) {
                if (listener != null)
                    listener.onReceived(level, expire);
            }

            @Override
            public void onReportHandledException(Exception exception) {
                if (listener != null)
                    listener.onReportHandledException(exception);
            }

            @Override
            public void onReportPlatformLog(String stackTrace, int logType) {
                if (listener != null)
                    listener.onReportPlatformLog(stackTrace, logType);
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                report(WebViewState.CLOSED, new WebViewResult(131073, "closed before the page answered", null));
            }
        });
        dialog.show();
        report(WebViewState.OPENED, new WebViewResult(0, "opened", null));
    }

    @Override
    protected void closeInKit() {
        if (dialog != null)
            dialog.dismiss();
    }
}
