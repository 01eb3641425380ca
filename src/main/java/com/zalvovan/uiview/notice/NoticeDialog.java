package com.zalvovan.uiview.notice;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zalvovan.Configuration;
import com.zalvovan.Log;
import com.zalvovan.UIView;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.uiview.Notice;
import com.zalvovan.uiview.NoticeViewConfiguration;
import com.zalvovan.uiview.ZalvovanDialog;
import com.zalvovan.util.DialogUtility;
import com.zalvovan.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The notice board: a full-screen web dialog (layout nm_notice_view) on the notice list page, with
 * a title bar (hidden by Configuration.IS_HIDDEN_NOTICE_TITLE_BAR), a close button and a
 * "not today" check that, on closing, keeps the intro notice away for the rest of the day.
 * Closing it (close button, back, close()) tells the listener onClosed; dismiss() alone does not.
 */
public class NoticeDialog extends ZalvovanDialog {
    private static final String TAG = NoticeDialog.class.getName();

    private static final String NOTICE_KIT = "notice";

    private Activity activity;
    private String url;
    private String gameInfoUrl;
    private NoticeViewConfiguration configuration;
    private UIView.UIViewListener listener;

    private WebView webView;
    private TextView titleTextView;
    private CheckBox notShowTodayCheckBox;

    public NoticeDialog(Activity activity, int theme, String url, String gameInfoUrl, NoticeViewConfiguration configuration, UIView.UIViewListener listener) {
        super(activity, theme);

        this.activity = activity;
        this.url = url;
        this.gameInfoUrl = gameInfoUrl;
        this.configuration = configuration;
        this.listener = listener;

        Log.d(TAG, "NoticeDialog params" +
                "\nurl : " + url +
                "\ngameInfoUrl : " + gameInfoUrl +
                "\nconfiguration : " + configuration);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Utils.getLayoutId(activity, "nm_notice_view"));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        if (Configuration.IS_HIDDEN_NOTICE_TITLE_BAR) {
            findViewById(Utils.getViewId(activity, "nm_notice_titlebar")).setVisibility(View.GONE);
        }
        titleTextView = (TextView) findViewById(Utils.getViewId(activity, "nm_notice_title"));
        notShowTodayCheckBox = (CheckBox) findViewById(Utils.getViewId(activity, "nm_notice_not_show_today"));
        findViewById(Utils.getViewId(activity, "nm_notice_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "User Click : closeButton");
                close();
            }
        });

        webView = (WebView) findViewById(Utils.getViewId(activity, "nm_notice_webview"));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return checkUrlLoading(url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Pages without a title show their URL as one; that is not shown.
                if (title != null && !title.contains("://") && title.length() <= 50) {
                    titleTextView.setText(title);
                }
            }
        });
        webView.loadUrl(url);
    }

    /**
     * Links in the page: http(s) loads here; this game's deep links go to their kit, asked to close
     * the notice and to call back the notice's own caller (or the notice); others open outside.
     */
    private boolean checkUrlLoading(String url) {
        Log.v(TAG, "checkUrlLoading : " + url);
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            return false;
        }

        if (NoticeDeepLinkManager.getScheme().equalsIgnoreCase(scheme)) {
            if ("nmwebview".equalsIgnoreCase(uri.getHost()) && "/run".equals(uri.getPath())) {
                DialogUtility.showRunorInstallGame(activity, gameInfoUrl, uri.getQueryParameter("gamecode"), 0, null);
            } else if ("app.event.manager".equalsIgnoreCase(uri.getHost())) {
                NoticeDeepLinkManager.startDeepLink(uri);
                close();
            } else {
                String callback = Notice.getInstance().getCallback();
                if (TextUtils.isEmpty(callback)) {
                    callback = NOTICE_KIT;
                }
                NoticeDeepLinkManager.startDeepLink(NoticeDeepLinkManager.appendCallback(NoticeDeepLinkManager.appendClose(url).toString(), callback));
            }
            return true;
        }

        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no activity for " + url);
        }
        return true;
    }

    /** Closes the notice: keeps the "not today" choice, dismisses, and tells the listener. */
    public void close() {
        if (notShowTodayCheckBox != null && notShowTodayCheckBox.isChecked()) {
            try {
                JSONObject transaction = new JSONObject();
                transaction.put("date", new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date()));
                // The key that Notice checks: the session's noticeUrl, not this page's URL.
                transaction.put("url", SessionImpl.getInstance().getUrl("noticeUrl"));
                NoticeDataManager.saveTransaction(activity, transaction);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        dismiss();
        if (listener != null) {
            listener.onClosed();
        }
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            close();
        }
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
