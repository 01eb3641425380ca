package com.zalvovan.uiview.common;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.zalvovan.Log;
import com.zalvovan.UIView;
import com.zalvovan.uiview.CommonWebView;
import com.zalvovan.uiview.CommonWebViewConfiguration;
import com.zalvovan.uiview.ZalvovanDialog;
import com.zalvovan.util.Utils;

/**
 * The common web view: a dialog on a URL (layout nm_common_webview) that CommonWebViewLayout lays
 * out after its configuration, with CommonWebViewClient and CommonWebChromeClient following the
 * page (progress, title, errors) and routing its links. With dim, the page stands inset on a
 * dimmed screen. close() (close button, back on the first page, "not today") tells the listener
 * onClosed; dismiss() alone does not.
 */
public class CommonWebViewDialog extends ZalvovanDialog {
    private static final String TAG = CommonWebViewDialog.class.getName();

    protected Activity activity;
    private String url;
    private CommonWebViewConfiguration configuration;
    protected UIView.UIViewListener listener;

    private WebView webView;
    private FrameLayout fullScreenView;
    private CommonWebViewClient webViewClient;
    private CommonWebChromeClient webChromeClient;

    public CommonWebViewDialog(Activity activity, int theme, String url, CommonWebViewConfiguration configuration, UIView.UIViewListener listener) {
        super(activity, theme);

        this.activity = activity;
        this.url = url;
        this.configuration = configuration;
        this.listener = listener;

        Window window = getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        if (configuration != null && configuration.isUseDim()) {
            window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#b3000000")));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        webView = new WebView(activity);
        webView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setUserAgentString(settings.getUserAgentString() + " CommonWebView/" + CommonWebView.VERSION);

        // The page's videos go full screen in this view, over the dialog.
        fullScreenView = new FrameLayout(activity);
        fullScreenView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        fullScreenView.setBackgroundColor(Color.BLACK);
        fullScreenView.setVisibility(View.GONE);

        CommonWebViewLayout layout = initLayout();
        webViewClient = newWebViewClient(layout, configuration);
        webChromeClient = new CommonWebChromeClient(activity, layout, listener);
        webViewClient.setPageUrl(url);
        webChromeClient.setPageUrl(url);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);

        Log.d(TAG, "url : " + url + "\nconfiguration : " + configuration);
        webView.loadUrl(url);
    }

    /** The client that follows the page and routes its links. */
    protected CommonWebViewClient newWebViewClient(CommonWebViewLayout layout, CommonWebViewConfiguration configuration) {
        return new CommonWebViewClient(activity, layout, configuration, listener);
    }

    /** Sets the layout (again after a configuration change) and lays it out after the configuration. */
    private CommonWebViewLayout initLayout() {
        setContentView(Utils.getLayoutId(activity, "nm_common_webview"));
        if (configuration != null && configuration.isUseDim()) {
            int margin = Utils.dpToPixel(24, activity);
            findViewById(Utils.getViewId(activity, "nm_common_webview_Frame")).setPadding(margin, margin, margin, margin);
        }
        return new CommonWebViewLayout(activity, activity, this, webView, fullScreenView, configuration);
    }

    public String getUrl() {
        return url;
    }

    /** Closes the view: dismisses it and tells the listener. */
    public void close() {
        dismiss();
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        if (listener != null) {
            listener.onClosed();
        }
    }

    @Override
    public void onBackPressed() {
        if (fullScreenView != null && fullScreenView.getVisibility() == View.VISIBLE) {
            webChromeClient.onHideCustomView();
        } else if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            close();
        }
    }

    @Override
    public void onConfigurationChanged() {
        if (webView == null) {
            return;
        }
        CommonWebViewLayout layout = initLayout();
        webViewClient.setLayout(layout);
        webChromeClient.setLayout(layout);
    }

    @Override
    public void onResume() {
        if (webView != null) {
            webView.onResume();
        }
    }

    public void onPause() {
        if (webView != null) {
            webView.onPause();
        }
    }
}
