/*
 * Keeps a hosted web page's surrounding widgets (progress bar, back and forward buttons, refresh
 * and stop buttons, floating back button, title and error view) in step with page loads, and
 * intercepts navigations to custom schemes. The constructor captures the widgets, and setLayout
 * can swap them for new ones while carrying over each old widget's state. checkUrlLoading runs for
 * every navigation, from both onPageStarted and shouldOverrideUrlLoading. It handles deep links,
 * intent and market links, run URLs and reward URLs, and returns true when the WebView must not
 * load the URL itself. onReceivedError sets a flag that onPageFinished reads to choose between the
 * page and the error view.
 */
package com.zalvovan.uiview.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvovan.Log;
import com.zalvovan.UIView;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.uiview.CommonWebView;
import com.zalvovan.uiview.CommonWebViewConfiguration;
import com.zalvovan.util.DialogUtility;
import com.zalvovan.util.Utils;

import java.net.URISyntaxException;
import java.util.Locale;
import java.util.UUID;

public class CommonWebViewClient extends WebViewClient {
    private static final String TAG = CommonWebViewClient.class.getName();

    private static final String ACTION_STRING = "action=";
    /**
     * Two spellings are kept because the reward check below uses String.contains, which is
     * case-sensitive.
     */
    private static final String REWARD_STRING_1 = "http://receiverewardok";
    private static final String REWARD_STRING_2 = "http://receiveRewardOk";

    public static final String COMMONWEBVIEW_SCHEME = "commonwebview";
    public static final String COMMONWEBSHOP_SCHEME = "commonwebshop";
    public static final String CLICK_HOST = "click";
    public static final String DEEPLINK_PATH = "/deeplink";
    public static final String RUN_URL = "run://";

    /**
     * Set by onReceivedError, cleared when each new load starts, and read only by setErrorView
     * when the page finishes.
     */
    private boolean isError = false;

    private LinearLayout controllerLayout;
    private ImageButton backButton;
    private ImageButton forwardButton;
    private ImageButton refreshButton;
    private ImageButton stopButton;
    private ProgressBar progressBar;

    private LinearLayout titlebarLayout;
    private TextView titleTextView;
    private FrameLayout webViewFrame;
    private View errorView;

    private Button floatingBackButton;

    private Activity activity;
    private CommonWebViewConfiguration configuration;
    private UIView.UIViewListener uiViewListener;

    /**
     * Created once per client, so every purchase URI built by this client carries the same value.
     */
    private String trackingId;
    private String pageUrl;

    /**
     * With a null layout every widget field stays null; each helper checks its widget for null, so
     * such a client still handles URLs but updates no views.
     */
    public CommonWebViewClient(Activity activity, CommonWebViewLayout layout, CommonWebViewConfiguration configuration, UIView.UIViewListener listener) {
        this.activity = activity;
        this.configuration = configuration;

        if(layout != null) {
            this.controllerLayout = layout.getControllerLayout();
            this.backButton = layout.getBackPressedButton();
            this.forwardButton = layout.getForwardButton();
            this.refreshButton = layout.getRefreshButton();
            this.stopButton = layout.getStopButton();
            this.progressBar = layout.getProgressBar();

            this.titlebarLayout = layout.getTitlebarLayout();
            this.titleTextView = layout.getTitleTextView();
            this.webViewFrame = layout.getWebViewFrameLayout();
            this.errorView = layout.getErrorView();

            this.floatingBackButton = layout.getFloatingBackButton();
        }

        this.uiViewListener = listener;

        // Turns a random UUID into 32 uppercase hex characters; for example "0a1b-2c3d" style
        // groups become "0A1B2C3D" after the hyphens are removed.
        this.trackingId = UUID.randomUUID().toString().replace("-","").toUpperCase(Locale.ENGLISH);
    }

    /** The page that the view opened: only a page on its host may read the clipboard (/paste). */
    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    /**
     * Each new widget takes the old widget's visibility and enabled state, so replacing the layout
     * mid-session keeps the state. A new widget with no old counterpart keeps its own defaults,
     * and a missing new widget sets the field to null. A null layout changes nothing.
     */
    public void setLayout(CommonWebViewLayout layout) {
        if(layout != null) {
            LinearLayout tmpLinearLayout = layout.getControllerLayout();
            if(tmpLinearLayout != null) {
                if(controllerLayout != null) {
                    tmpLinearLayout.setVisibility(controllerLayout.getVisibility());
                    tmpLinearLayout.setEnabled(controllerLayout.isEnabled());
                }
            }
            controllerLayout = tmpLinearLayout;

            ImageButton tmpButton = layout.getBackPressedButton();
            if(tmpButton != null) {
                if(backButton != null) {
                    tmpButton.setVisibility(backButton.getVisibility());
                    tmpButton.setEnabled(backButton.isEnabled());
                }
            }
            backButton = tmpButton;

            tmpButton = layout.getForwardButton();
            if(tmpButton != null) {
                if(forwardButton != null) {
                    tmpButton.setVisibility(forwardButton.getVisibility());
                    tmpButton.setEnabled(forwardButton.isEnabled());
                }
            }
            forwardButton = tmpButton;

            tmpButton = layout.getRefreshButton();
            if(tmpButton != null) {
                if(refreshButton != null) {
                    tmpButton.setVisibility(refreshButton.getVisibility());
                    tmpButton.setEnabled(refreshButton.isEnabled());
                }
            }
            refreshButton = tmpButton;

            tmpButton = layout.getStopButton();
            if(tmpButton != null) {
                if(stopButton != null) {
                    tmpButton.setVisibility(stopButton.getVisibility());
                    tmpButton.setEnabled(stopButton.isEnabled());
                }
            }
            stopButton = tmpButton;

            ProgressBar tmpProgressBar = layout.getProgressBar();
            if(tmpProgressBar != null) {
                if(progressBar != null) {
                    tmpProgressBar.setVisibility(progressBar.getVisibility());
                    tmpProgressBar.setEnabled(progressBar.isEnabled());
                }
            }
            progressBar = tmpProgressBar;

            LinearLayout tmpTitlebarLayout = layout.getTitlebarLayout();
            if(tmpTitlebarLayout != null) {
                if(titlebarLayout != null) {
                    tmpTitlebarLayout.setVisibility(titlebarLayout.getVisibility());
                    tmpTitlebarLayout.setEnabled(titlebarLayout.isEnabled());
                }
            }
            titlebarLayout = tmpTitlebarLayout;

            TextView tmpTextView = layout.getTitleTextView();
            if(tmpTextView != null) {
                if(titleTextView != null) {
                    tmpTextView.setVisibility(titleTextView.getVisibility());
                    tmpTextView.setEnabled(titleTextView.isEnabled());
                    // The title is the only widget whose text is also carried over.
                    tmpTextView.setText(titleTextView.getText());
                }
            }
            titleTextView = tmpTextView;

            Button tmpButtonNormal = layout.getFloatingBackButton();
            if(tmpButtonNormal != null) {
                if(floatingBackButton != null) {
                    tmpButtonNormal.setVisibility(floatingBackButton.getVisibility());
                    tmpButtonNormal.setEnabled(floatingBackButton.isEnabled());
                }
            }
            floatingBackButton = tmpButtonNormal;

            FrameLayout tmpFrameLayout = layout.getWebViewFrameLayout();
            if(tmpFrameLayout != null) {
                if(webViewFrame != null) {
                    tmpFrameLayout.setVisibility(webViewFrame.getVisibility());
                    tmpFrameLayout.setEnabled(webViewFrame.isEnabled());
                }
            }
            webViewFrame = tmpFrameLayout;

            View tmpErrorView = layout.getErrorView();
            if(tmpErrorView != null) {
                if(errorView != null) {
                    tmpErrorView.setVisibility(errorView.getVisibility());
                    tmpErrorView.setEnabled(errorView.isEnabled());
                }
            }
            errorView = tmpErrorView;
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Log.v(TAG, "onPageStarted : " + url);
        // Clears any earlier failure so that a new load is not shown as an error unless it fails
        // itself.
        isError = false;
        setProgressBar(View.VISIBLE);
        setFloatingBack(view);
        setBackForward(view);
        setStop();
        // The result is ignored here because the load has already started; only the handler's side
        // effects take place.
        checkUrlLoading(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.v(TAG, "shouldOverrideUrlLoading : " + url);
        isError = false;
        // Returning true makes the WebView cancel this navigation.
        if ( checkUrlLoading(view, url) ) {
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        Log.v(TAG, "onPageFinished : " + url);
        setProgressBar(View.GONE);

        // Must run after onReceivedError has had its chance to set isError during this load.
        setErrorView(view);
        setFloatingBack(view);
        setBackForward(view);
        setRefresh();
        super.onPageFinished(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Log.w(TAG, "onReceivedError : " + failingUrl);
        // Only recorded here; the error view is shown later, in onPageFinished.
        isError = true;
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    /**
     * 페이지 로딩 시 실행되는 deep link 처리
     * @param webView : web view
     * @param url : url
     * @return true url이 처리되고 더이상 사용되지 않을 url
     */
    private boolean checkUrlLoading(WebView webView, String url) {

        // Empty or unparsable URLs return false, so the WebView handles them normally.
        if(TextUtils.isEmpty(url)) {
            Log.w(TAG, "url is null or empty.");
            return false;
        }

        Uri uri = Uri.parse(url);
        if(uri == null) {
            Log.w(TAG, "Uri.parse(url) is null.");
            return false;
        }

        // Scheme
        String scheme = uri.getScheme();
        // Host
        String host = uri.getHost();
        // Path
        String path = uri.getPath();

        Log.d(TAG, "scheme: " + scheme + ", host: " + host + ", path: " + path);

        // A URL without a scheme, such as a relative one, is left to the WebView.
        if(TextUtils.isEmpty(scheme)) {
            Log.d(TAG, "scheme is null of empty.");
            return false;
        }

        // The scheme is compared case-insensitively. Every URL with this scheme is consumed, even
        // when its host or path is missing or unknown.
        if(scheme.equalsIgnoreCase(CommonWebViewDeepLinkManager.getScheme())) {
            if(TextUtils.isEmpty(host)) {
                Log.w(TAG, "host is null or empty");
                return true;
            }

            // For this host the path picks the action and the query supplies its arguments.
            if (host.equalsIgnoreCase("nmwebview")) {
                if(TextUtils.isEmpty(path)) {
                    Log.w(TAG, "path is null or empty");
                    return true;
                }
                switch (path) {
                    case "/run": {
                        String gameCode = uri.getQueryParameter("gamecode");
                        Log.d(TAG, "/run gameCode:" + gameCode);
                        if (TextUtils.isEmpty(gameCode)) {
                            Log.d(TAG, "/run gameCode is null or empty");
                            return true;
                        }
                        String gameInfoUrl = SessionImpl.getInstance().getUrl("gameInfoUrl");
                        // The game code is passed to the run-or-install dialog together with the
                        // session's game info URL.
                        DialogUtility.showRunorInstallGame(activity, gameInfoUrl, gameCode, 0, null);

                        break;
                    }

                    case "/show": {
                        String showUrl = uri.getQueryParameter("url");
                        Log.d(TAG, "/show url:" + showUrl);
                        if (TextUtils.isEmpty(showUrl)) {
                            Log.d(TAG, "/show url is null or empty");
                            return true;
                        }
                        // The target URL from the query is parsed and handed to the deep link
                        // manager as a new deep link.
                        CommonWebViewDeepLinkManager.startDeepLink(Uri.parse(showUrl));

                        break;
                    }

                    case "/purchase": {
                        String productCode = uri.getQueryParameter("productCode");
                        if (TextUtils.isEmpty(productCode)) {
                            Log.d(TAG, "/purchase productCode is null or empty");
                            return true;
                        }
                        // The product code and this client's trackingId are combined into a
                        // purchase URI, which is then started as a deep link.
                        CommonWebViewDeepLinkManager.startDeepLink(CommonWebViewDeepLinkManager.getPurchaseUri(trackingId, productCode));

                        break;
                    }

                    case "/reward": {
                        // The reward is reported before the callback is checked, so the listener
                        // fires even when the callback is missing or rejected.
                        if(uiViewListener != null) {
                            uiViewListener.onRewarded();
                        }

                        String callBack = uri.getQueryParameter("callback");
                        // The callback is called with no arguments, and only when its name passes
                        // isValidJsFunctionName; for example callback=done loads
                        // "javascript:done()".
                        if(!TextUtils.isEmpty(callBack) && Utils.isValidJsFunctionName(callBack)) {
                            String javascriptString = String.format("javascript:%s()", callBack);
                            webView.loadUrl(javascriptString);
                        }

                        break;
                    }

                    case "/paste": {
                        String callBack = uri.getQueryParameter("callback");
                        // The clipboard is read before the checks below, so it is read even when
                        // the request is then refused.
                        String clipData = Utils.getClipData(activity);
                        Log.v("clipData",clipData);
                        
                        if (TextUtils.isEmpty(callBack)) {
                            Log.d(TAG, "callback is null or empty");
                            return true;
                        }
                        // Two conditions must hold: the callback must be a valid name, and the
                        // page now shown must be on the same host as pageUrl.
                        if (!Utils.isValidJsFunctionName(callBack) || !Utils.isSameHost(webView.getUrl(), pageUrl)) {
                            Log.w(TAG, "/paste request not allowed");
                            return true;
                        }
                        if(!TextUtils.isEmpty(clipData)){
                            // escape the clipboard text so it stays inside the quoted JS string argument
                            String escapedClipData = clipData.replace("\\", "\\\\").replace("'", "\\'")
                                    .replace("\n", "\\n").replace("\r", "\\r")
                                    .replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
                            // For example, a callback cb with clipboard text it's loads
                            // javascript:cb('it\'s').
                            String javascriptString = String.format("javascript:%s('%s')", callBack, escapedClipData);
                            webView.loadUrl(javascriptString);
                        } else {
                            Log.w(TAG, "clipData is null or empty");
                        }
                        break;
                    }

                    default:
                        Log.w(TAG, "undefined path.");
                        break;
                }
            } else if (host.equalsIgnoreCase("app.event.manager")) {
                // The deep link starts first and the shared web view is closed after it.
                CommonWebViewDeepLinkManager.startDeepLink(uri);
                CommonWebView.getInstance().close();
            } else {
                // Any other host is forwarded with close and callback parameters added; the
                // callback falls back to COMMONWEBVIEW_SCHEME when the shared web view has none.
                Uri appendUri = CommonWebViewDeepLinkManager.appendClose(url);
                String callback = CommonWebView.getInstance().getCallback();
                if(TextUtils.isEmpty(callback)) {
                    callback = COMMONWEBVIEW_SCHEME;
                }
                Uri callbackUri = CommonWebViewDeepLinkManager.appendCallback(appendUri.toString(), callback);
                CommonWebViewDeepLinkManager.startDeepLink(callbackUri);

            }
            return true;
        } else if(scheme.equalsIgnoreCase("intent")) {
            Intent intent = null;
            try {
                // parseUri throws URISyntaxException on a malformed URL; that case is only logged,
                // and the URL is still consumed.
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                // The browsable category and the cleared component and selector mean the intent
                // can be resolved only by implicit matching.
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                activity.startActivity(intent);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            } catch (ActivityNotFoundException e) {
                if(intent != null) {
                    String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                    if(!TextUtils.isEmpty(fallbackUrl)) {
                        webView.loadUrl(fallbackUrl);
                    } else {
                        String packageName = intent.getPackage();
                        if(!TextUtils.isEmpty(packageName)) {
                            Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
                            try {
                                activity.startActivity(marketIntent);
                            } catch (ActivityNotFoundException ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }
            }
            return true;
        } else if(scheme.equalsIgnoreCase("market")) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
            return true;
        } else if(url.startsWith(COMMONWEBVIEW_SCHEME)) {
            if (CLICK_HOST.equals(host) && DEEPLINK_PATH.equals(path)) {
                String deeplink = uri.getQueryParameter("url");
                if(!TextUtils.isEmpty(deeplink)) {
                    CommonWebViewDeepLinkManager.startDeepLink(Uri.parse(deeplink));
                } else {
                    Log.e(TAG, "click event: deeplink url is null");
                }

            }
            return true;
        } else if(url.startsWith(COMMONWEBSHOP_SCHEME)) {
            // Only the click host starts a purchase; any other host is consumed with no action.
            if(CLICK_HOST.equals(host)) {
                String productCode = uri.getQueryParameter("productCode");
                CommonWebViewDeepLinkManager.startDeepLink(CommonWebViewDeepLinkManager.getPurchaseUri(trackingId, productCode));
            }
            return true;
        } else if(url.startsWith(RUN_URL)) {
            Log.d(TAG, "RUN WINDOW");
            String gameCode = url.substring(6);
            String gameInfoUrl = SessionImpl.getInstance().getUrl("gameInfoUrl");
            DialogUtility.showRunorInstallGame(activity, gameInfoUrl, gameCode, 0, null);
            return true;
        } else if (url.contains(REWARD_STRING_1) || url.contains(REWARD_STRING_2) ) {
            Log.d(TAG, "showViewListener. onRewarded");
            if ( uiViewListener != null ) {
                uiViewListener.onRewarded();
            }

            // action 값이 있으면, action=이후의 url로 loadUrl.
            int idx = url.indexOf(ACTION_STRING);
            if (idx > -1) {
                // 7 is the length of ACTION_STRING, so a URL ending in ?action=page2 makes the web
                // view load page2.
                String action = url.substring(idx+7);
                Log.d("shouldOverrideUrlLoading - substring", action);
                webView.loadUrl(action);
            }
            return true;
        }

        // Ordinary URLs such as http and https fall through to here and are loaded by the WebView.
        return false;
    }

    /**
     * The progress is reset to 0 both when the bar is shown and when it is hidden, and nothing
     * happens unless the configuration enables the bar.
     */
    private void setProgressBar(int visible) {
        if(configuration != null && configuration.isUseProgressBar()) {
            if (progressBar != null) {
                progressBar.setProgress(0);
                progressBar.setVisibility(visible);
            }
        }
    }

    /**
     * Each button's enabled state follows canGoBack or canGoForward, and a null webView disables
     * both. Only the buttons the controller bar configuration enables are touched.
     */
    private void setBackForward(WebView webView) {
        if(configuration != null && configuration.isUseControllerBar()) {
            if (configuration.getControllerBarConfiguration().isUseBack() && backButton != null) {
                if (webView != null && webView.canGoBack()) {
                    backButton.setEnabled(true);
                } else {
                    backButton.setEnabled(false);
                }
            }

            if (configuration.getControllerBarConfiguration().isUseForward() && forwardButton != null) {
                if (webView != null && webView.canGoForward()) {
                    forwardButton.setEnabled(true);
                } else {
                    forwardButton.setEnabled(false);
                }
            }
        }
    }

    /**
     * The floating back button is used only when the controller bar is off, and it is visible only
     * while there is back history.
     */
    private void setFloatingBack(WebView webView) {
        if(configuration != null && !configuration.isUseControllerBar() && configuration.isUseFloatingBackButton() && floatingBackButton != null) {
            if (webView != null && webView.canGoBack()) {
                floatingBackButton.setVisibility(View.VISIBLE);
            } else {
                floatingBackButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Refresh and stop share one slot: after a load finishes refresh shows, and setStop reverses
     * this when a load starts. Both buttons must exist for either to change.
     */
    private void setRefresh() {
        if(configuration != null && configuration.isUseControllerBar() && configuration.getControllerBarConfiguration().isUseRefresh() && refreshButton != null && stopButton != null) {
            refreshButton.setVisibility(View.VISIBLE);
            stopButton.setVisibility(View.GONE);
        }
    }

    private void setStop() {
        if(configuration != null && configuration.isUseControllerBar() && configuration.getControllerBarConfiguration().isUseRefresh() && refreshButton != null && stopButton != null) {
            stopButton.setVisibility(View.VISIBLE);
            refreshButton.setVisibility(View.GONE);
        }
    }

    /**
     * All four views are needed; if any is null the method logs it and leaves every view as it
     * was.
     */
    private void setErrorView(WebView webView) {
        if(webViewFrame == null) {
            Log.w(TAG, "webViewFrame is null");
            return;
        }

        if(webView == null) {
            Log.w(TAG, "webView is null");
            return;
        }

        if(errorView == null) {
            Log.w(TAG, "errorView is null");
            return;
        }

        if(titleTextView == null) {
            Log.w(TAG, "titleTextView is null");
            return;
        }

        // On error the whole frame, the web view and the title are hidden so that only the error
        // view remains.
        if(isError) {
            webViewFrame.setVisibility(View.GONE);
            webView.setVisibility(View.GONE);

            titleTextView.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);

            // Stops whatever is still loading for the failed page after it has been hidden.
            webView.stopLoading();
        } else {
            webViewFrame.setVisibility(View.VISIBLE);
            webView.setVisibility(View.VISIBLE);

            titleTextView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
        }
    }
}
