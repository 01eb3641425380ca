/*
 * Shows a web page in a full-window dialog and connects that page to the app. onCreate builds one
 * WebView, puts it in the inflated layout and registers a layout listener. In landscape, that
 * listener hides the top and bottom bars and shrinks the WebView while a keyboard is up. Every
 * navigation passes through checkUrlLoading, which turns deep-link URLs into app actions and
 * Listener callbacks, and turns intent and market URLs into activity launches. The host must
 * forward onResume, onPause and onConfigurationChanged itself; dismiss drops the activity
 * reference and destroys the WebView.
 */
package com.zalvovan.uiview.tos;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.zalvovan.Log;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.uiview.TermsOfService;
import com.zalvovan.util.DialogUtility;
import com.zalvovan.util.Utils;

import java.net.URISyntaxException;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Dialog that owns its WebView for its whole life, so the page state survives the layout being
 * rebuilt by onConfigurationChanged.
 */
public class ChildrenPrivacyProtectionEmail extends Dialog {

    private static final String TAG = ChildrenPrivacyProtectionEmail.class.getName();
    /**
     * Set by CoppaWebViewClient when a load fails and cleared when a new load starts; setErrorView
     * reads it to show or hide the error layout.
     */
    private boolean isError = false;
    /**
     * System UI flags copied from the activity's decor view at construction and reapplied to the
     * dialog window whenever it regains focus.
     */
    private int systemUiVisibility;
    private WebView webView;
    /**
     * Looked up again by every initViews call, because setContentView replaces the whole view
     * tree.
     */
    private View top, bottom, errorView;
    private String url;
    /**
     * Set to null by dismiss; checkUrlLoading and the JS dialog handlers test for null to detect a
     * dismissed dialog.
     */
    private Activity activity;
    private Listener listener;
    /**
     * Random per-dialog identifier passed to TosDeepLinkManager.getPurchaseUri for every /purchase
     * request from this dialog.
     */
    private String trackingId;

    public ChildrenPrivacyProtectionEmail(Activity activity, String url, int theme, Listener listener) {
        super(activity, theme);
        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            // Window features must be requested before any content is set, so this runs in the
            // constructor ahead of the setContentView in initViews.
            dialogWindow.requestFeature(Window.FEATURE_NO_TITLE);
            dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#cc000000")));
            // The window is not resized when the keyboard opens; the landscape keyboard handling
            // in calculateSize resizes the WebView by hand instead.
            dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        }

        // Copies the activity's system UI flags so the dialog shows the same bars and fullscreen
        // state as the screen under it.
        systemUiVisibility = activity.getWindow().getDecorView().getSystemUiVisibility();
        if (dialogWindow != null) {
            dialogWindow.getDecorView().setSystemUiVisibility(systemUiVisibility);
        }
        this.activity = activity;
        this.url = url;
        this.listener = listener;
        // A UUID string is 36 characters including 4 dashes, so removing the dashes leaves 32
        // upper-case hex characters.
        this.trackingId = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ENGLISH);
    }

    /**
     * Registers one global layout listener on the dialog's decor view. The listener runs on every
     * layout pass for the rest of the dialog's life and only acts in landscape.
     */
    private void calculateSize(Window dialogWindow) {
        if (dialogWindow != null) {
            final View decorView = dialogWindow.getDecorView();
            final ViewTreeObserver viewTreeObserver = decorView.getViewTreeObserver();

            if (viewTreeObserver == null) {
                Log.e(TAG, "viewTreeObserver is null");
            } else {
                ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (activity != null) {
                            Configuration configuration = activity.getResources().getConfiguration();
                            switch (configuration.orientation) {
                                case Configuration.ORIENTATION_LANDSCAPE: {
                                    final int screenHeight;
                                    final int changedScreenHeight;
                                    final boolean isKeyboard;

                                    Rect visibleRect = new Rect();
                                    // The visible frame excludes the area covered by the keyboard,
                                    // so its bottom edge is compared with the full root view
                                    // height to detect a keyboard.
                                    decorView.getWindowVisibleDisplayFrame(visibleRect);
                                    screenHeight = decorView.getRootView().getHeight();
                                    final int rectBottom = visibleRect.bottom;
                                    final int heightDiff;
                                    // Equal heights mean nothing covers the window, so the
                                    // full-size layout is restored.
                                    if (screenHeight == rectBottom) { // Keypad 꺼짐
                                        changedScreenHeight = 0;
                                        isKeyboard = false;
                                    } else if (screenHeight > rectBottom) {
                                        heightDiff = screenHeight - rectBottom;
                                        changedScreenHeight = visibleRect.bottom;
                                        // The keyboard counts as shown only when more than 15% of
                                        // the height is covered. For example, with screenHeight
                                        // 1080 and rectBottom 600, the difference is 480, which
                                        // exceeds 162, so the WebView gets a height of 600. With
                                        // rectBottom 1000, the difference of 80 is treated as no
                                        // keyboard.
                                        isKeyboard = heightDiff > (screenHeight * 0.15);
                                    } else {
                                        // Here the visible frame extends past the root view, so
                                        // the WebView height is capped at the root view height if
                                        // the difference passes the same 15% test.
                                        heightDiff = rectBottom - screenHeight;
                                        changedScreenHeight = screenHeight;
                                        isKeyboard = heightDiff > (screenHeight * 0.15);
                                    }
                                    Log.v(TAG, "screenHeight : " + screenHeight);
                                    Log.v(TAG, "changedScreenHeight : " + changedScreenHeight);
                                    if (isKeyboard) {
                                        Log.v(TAG, "Keypad ON");
                                        if (top != null && top.getVisibility() != View.GONE) {
                                            top.setVisibility(View.GONE);
                                        }
                                        if (bottom != null && bottom.getVisibility() != View.GONE) {
                                            bottom.setVisibility(View.GONE);
                                        }
                                        // Layout params are replaced only when the height actually
                                        // changes. Setting them requests another layout, which
                                        // fires this listener again, so setting them
                                        // unconditionally would loop.
                                        if (webView != null && webView.getLayoutParams().height != changedScreenHeight) {
                                            webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, changedScreenHeight));
                                        }
                                    } else {
                                        Log.v(TAG, "Keypad OFF");
                                        if (top != null && top.getVisibility() != View.VISIBLE) {
                                            top.setVisibility(View.VISIBLE);
                                        }
                                        if (bottom != null && bottom.getVisibility() != View.VISIBLE) {
                                            bottom.setVisibility(View.VISIBLE);
                                        }
                                        if (webView != null && webView.getLayoutParams().height != LinearLayout.LayoutParams.MATCH_PARENT) {
                                            webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                                        }
                                    }
                                    break;
                                }
                                // This block is empty and has no break, so portrait falls through
                                // to default and, like any other orientation, only logs. The bars
                                // and WebView size are left as they were.
                                case Configuration.ORIENTATION_PORTRAIT: {
                                }
                                default: {
                                    Log.v(TAG, "Orientation  : " + configuration.orientation);
                                }
                            }
                        }
                    }
                };
                try {
                    // addOnGlobalLayoutListener throws IllegalStateException if the observer is no
                    // longer alive; the listener is then simply not installed.
                    viewTreeObserver.addOnGlobalLayoutListener(onGlobalLayoutListener);
                } catch (IllegalStateException exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * Not a Dialog override: the host calls it after a configuration change. It re-inflates the
     * layout, moves the existing WebView into it and restores the error view from isError.
     */
    public void onConfigurationChanged() {
        initViews();
        setErrorView();
    }

    private void initViews() {
        // Layout and view ids are resolved by name at runtime through Utils instead of generated
        // resource constants.
        setContentView(Utils.getLayoutId(activity.getApplicationContext(), "nm_tos_cpp_email"));
        RoundLinearLayout main = findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_tos_cpp_main"));
        // Uses software layer rendering for the rounded container only on API levels 12 to 17.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            main.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        if (webView != null) {
            // A view that already has a parent cannot be added to another one, so the WebView is
            // detached from the previous layout before it is placed in the new one.
            if (webView.getParent() != null) {
                LinearLayout parent = (LinearLayout) webView.getParent();
                parent.removeView(webView);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            main.addView(webView, params);
        }
        top = findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_tos_cpp_email_top"));
        bottom = findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_tos_cpp_email_bottom"));

        errorView = findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_tos_cpp_error_layout"));
        // Tapping the error layout reloads the current page, which clears isError in onPageStarted
        // and re-evaluates it in onPageFinished.
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.reload();
            }
        });
    }

    /**
     * Creates the single WebView with JavaScript, DOM storage and script-opened windows enabled,
     * attaches both clients and starts loading url.
     */
    private void createWebView() {
        webView = new WebView(activity);
        webView.setBackgroundColor(Color.WHITE);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // onCreateWindow is only invoked while multiple-window support is on, so popups go
            // through it below LOLLIPOP only. From LOLLIPOP on, window.open loads in this same
            // WebView.
            settings.setSupportMultipleWindows(true);
        } else {
            settings.setSupportMultipleWindows(false);
        }
        String commonWebViewVersion = TosDataManager.getCommonWebViewVersion(activity.getApplicationContext());
        // Appends the common web view version and a fixed TermsOfService token to the default user
        // agent string so the page can identify this container.
        String userAgent = settings.getUserAgentString() + " CommonWebView/" + commonWebViewVersion + " TermsOfService/2.2.0.4200.5";
        Log.i(TAG, "UserAgent: " + userAgent);
        settings.setUserAgentString(userAgent);
        settings.setDomStorageEnabled(true);

        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET);
        webView.setWebViewClient(new CoppaWebViewClient());
        webView.setWebChromeClient(new CoppaWebChromeClient());
        webView.loadUrl(url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
        // The WebView must exist before initViews, which attaches it to the layout only when it is
        // non-null. calculateSize comes last because it listens on the decor view of the content
        // set by initViews.
        createWebView();
        initViews();
        calculateSize(window);
    }

    /**
     * Not a Dialog lifecycle method; the host activity must call it, and likewise onPause, to
     * resume or pause the WebView's timers and media.
     */
    public void onResume() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && webView != null) {
            webView.onResume();
        }
    }

    public void onPause() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only gaining focus reapplies the flags, so the dialog again matches the activity's
        // system UI state after another window took focus.
        if (hasFocus) {
            Window dialogWindow = getWindow();
            if (dialogWindow != null) {
                View decorView = dialogWindow.getDecorView();
                if (decorView != null) {
                    decorView.setSystemUiVisibility(systemUiVisibility);
                }
            }
        }
    }

    @Override
    public void dismiss() {
        // Clearing activity first makes later checkUrlLoading calls return true without acting and
        // makes JS alerts and confirms cancel immediately.
        activity = null;
        super.dismiss();
        // The WebView is stopped and destroyed after the window is gone and then set to null, so
        // later onResume and onPause calls do nothing.
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
    }

    /**
     * Reads isError, which may have been set between onPageStarted and onPageFinished, and shows
     * the error layout only for a failed load.
     */
    private void setErrorView() {
        if (errorView == null) {
            Log.w(TAG, "errorView is null");
        } else {
            Log.v(TAG, "isError : " + isError);
            if (isError) {
                errorView.setVisibility(View.VISIBLE);
            } else {
                errorView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns true when the URL was handled here and the WebView must not load it. A URL with the
     * deep-link scheme always returns true, whatever its host and path. Intent and market URLs
     * return true after trying to start an activity, and any other scheme returns false so the
     * WebView loads it normally.
     */
    private boolean checkUrlLoading(WebView view, String url) {
        Log.v(TAG, "checkUrlLoading : " + url);
        boolean result = false;
        // Once dismissed, every URL is swallowed so nothing can start from a dialog whose activity
        // was released.
        if (activity == null) {
            Log.w(TAG, "checkUrlLoading. activity is null");
            return true;
        }
        if (TextUtils.isEmpty(url)) {
            Log.w(TAG, "url is null or empty.");
        } else {
            Uri uri = Uri.parse(url);
            if (uri == null) {
                Log.w(TAG, "Uri.parse(url) is null.");
            } else {
                String scheme = uri.getScheme();
                String host = uri.getHost();
                String path = uri.getPath();
                Log.d(TAG, "scheme: " + scheme + ", host: " + host + ", path: " + path);
                if (TextUtils.isEmpty(scheme)) {
                    Log.d(TAG, "scheme is null of empty.");
                } else if (scheme.equalsIgnoreCase(TosDeepLinkManager.getScheme())) {
                    result = true;
                    if (TextUtils.isEmpty(host)) {
                        Log.w(TAG, "host is null or empty");
                    } else if (host.equalsIgnoreCase("nmwebview")) {
                        if (TextUtils.isEmpty(path)) {
                            Log.w(TAG, "path is null or empty");
                        } else {
                            String gameCode;
                            String logId;
                            String logDetailId;
                            String logDes;
                            String productCode;
                            Uri newUri;
                            String callback;
                            String status;
                            String loadUrl;
                            // Paths are matched exactly and case-sensitively, while scheme and
                            // host are compared ignoring case.
                            switch (path) {
                                case "/show": {
                                    loadUrl = uri.getQueryParameter("url");
                                    Log.d(TAG, "/show url:" + loadUrl);
                                    if (TextUtils.isEmpty(loadUrl)) {
                                        Log.d(TAG, "/show url is null or empty");
                                    } else {
                                        // /show forwards the url query parameter as a new deep
                                        // link instead of loading it in this WebView.
                                        TosDeepLinkManager.startDeepLink(Uri.parse(loadUrl));
                                    }
                                    break;
                                }
                                case "/run": {
                                    gameCode = uri.getQueryParameter("gamecode");
                                    Log.d(TAG, "/run gameCode:" + gameCode);
                                    if (TextUtils.isEmpty(gameCode)) {
                                        Log.d(TAG, "/run gameCode is null or empty");
                                    } else {
                                        String gameInfoUrl = SessionImpl.getInstance().getUrl("gameInfoUrl");
                                        // /run asks DialogUtility to launch or install the game
                                        // named by gamecode, using the session's gameInfoUrl.
                                        DialogUtility.showRunorInstallGame(activity, gameInfoUrl, gameCode, 0, null);
                                    }
                                    break;
                                }
                                case "/purchase": {
                                    productCode = uri.getQueryParameter("productCode");
                                    if (TextUtils.isEmpty(productCode)) {
                                        Log.d(TAG, "/purchase productCode is null or empty");
                                    } else {
                                        // /purchase builds a purchase deep link from this dialog's
                                        // trackingId and the productCode parameter.
                                        newUri = TosDeepLinkManager.getPurchaseUri(trackingId, productCode);
                                        TosDeepLinkManager.startDeepLink(newUri);
                                    }
                                    break;
                                }
                                case "/paste": {
                                    String clipData;
                                    callback = uri.getQueryParameter("callback");
                                    clipData = Utils.getClipData(activity);
                                    Log.v("clipData", clipData);
                                    if (TextUtils.isEmpty(callback) || TextUtils.isEmpty(clipData)) {
                                        Log.w(TAG, "clipData is null or empty");
                                    } else if (!Utils.isValidJsFunctionName(callback) || !Utils.isSameHost(view.getUrl(), this.url)) {
                                        Log.w(TAG, "/paste request not allowed");
                                    } else {
                                        // clipboard text is passed as an escaped JS string literal
                                        view.loadUrl("javascript:" + callback + "(" + JSONObject.quote(clipData) + ")");
                                    }
                                    break;
                                }
                                case "/reward": {
                                    // /reward notifies the listener first and then calls the
                                    // optional page callback with no arguments, if its name passes
                                    // the same function-name check.
                                    if (listener != null) {
                                        listener.onRewarded();
                                    }
                                    callback = uri.getQueryParameter("callback");
                                    if (!TextUtils.isEmpty(callback) && Utils.isValidJsFunctionName(callback)) {
                                        view.loadUrl("javascript:" + callback + "()");
                                    }
                                    break;
                                }
                                case "/sendlog": {
                                    logId = uri.getQueryParameter("logId");
                                    logDetailId = uri.getQueryParameter("logDetailId");
                                    logDes = uri.getQueryParameter("logDes");
                                    // Both ids must parse as integers and logDes must be a JSON
                                    // object; if any of these fail, nothing is sent and the
                                    // exception is handed to the listener instead of being thrown.
                                    try {
                                        int LogId = Integer.parseInt(logId);
                                        int LogDetailId = Integer.parseInt(logDetailId);
                                        Map<String, Object> map = Utils.toMap(new JSONObject(logDes));
                                        TosLog.send(LogId, LogDetailId, map);
                                    } catch (NumberFormatException exception) {
                                        if (listener != null) {
                                            listener.onReportHandledException(exception);
                                        }
                                    } catch (JSONException exception) {
                                        if (listener != null) {
                                            listener.onReportHandledException(exception);
                                        }
                                    } catch (NullPointerException exception) {
                                        if (listener != null) {
                                            listener.onReportHandledException(exception);
                                        }
                                    }
                                    break;
                                }
                                case "/coppa": {
                                    status = uri.getQueryParameter("status");
                                    if (TextUtils.isEmpty(status)) {
                                        String log = "[COPPA] DeepLink /coppa status null or empty";
                                        Log.d(TAG, log);
                                        if (listener != null) {
                                            // The numeric reason codes passed here and below go to
                                            // the listener unchanged.
                                            listener.onReportPlatformLog(log, -5103005);
                                        }
                                    } else {
                                        try {
                                            int value = Integer.parseInt(status);
                                            // Only this status closes the dialog, notifying the
                                            // listener before dismiss. Any other number is logged
                                            // to the listener and the dialog stays open.
                                            if (value == 4) { // CHILD _AND_AGREED_STATUS
                                                if (listener != null) {
                                                    listener.onClosed();
                                                }
                                                dismiss();
                                            } else {
                                                String log = "[COPPA] DeepLink /coppa status is not Child And Agreed";
                                                Log.d(TAG, log);
                                                if (listener != null) {
                                                    listener.onReportPlatformLog(log, -5103006);
                                                }
                                            }
                                        } catch (NumberFormatException exception) {
                                            if (listener != null) {
                                                listener.onReportHandledException(exception);
                                            }
                                        }
                                    }
                                    break;
                                }
                                default: {
                                    Log.w(TAG, "undefined path.");
                                }
                            }
                        }
                    } else if (host.equalsIgnoreCase("app.event.manager")) {
                        // Forwards the whole URI as a deep link, then closes the dialog.
                        TosDeepLinkManager.startDeepLink(uri);
                        if (listener != null) {
                            listener.onClosed();
                        }
                        dismiss();
                    } else {
                        // Any other host is re-sent as a deep link with a close marker and a
                        // callback added. The callback is the one set on TermsOfService, or
                        // "termsofservice" when that is empty.
                        Uri newUri = TosDeepLinkManager.appendClose(url);
                        String callback = TermsOfService.getInstance().getCallback();
                        String closeUrl = newUri.toString();
                        if (TextUtils.isEmpty(callback)) {
                            callback = "termsofservice";
                        }
                        newUri = TosDeepLinkManager.appendCallback(closeUrl, callback);
                        TosDeepLinkManager.startDeepLink(newUri);
                    }
                } else if (scheme.equalsIgnoreCase("intent")) {
                    Intent intent = null;
                    try {
                        // Intent URIs are parsed into an Intent, and explicit component and
                        // selector are removed. Only activities that accept BROWSABLE implicit
                        // intents can then match.
                        intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                            intent.setSelector(null);
                        }
                        activity.startActivity(intent);
                    } catch (URISyntaxException exception) {
                        exception.printStackTrace();
                    } catch (ActivityNotFoundException exception) {
                        exception.printStackTrace();
                        if (intent != null) {
                            String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                            if (!TextUtils.isEmpty(fallbackUrl)) {
                                view.loadUrl(fallbackUrl);
                            } else {
                                String packageName = intent.getPackage();
                                if (!TextUtils.isEmpty(packageName)) {
                                    try {
                                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                                    } catch (ActivityNotFoundException marketException) {
                                        marketException.printStackTrace();
                                    }
                                    return true;
                                }
                            }
                        }
                    }
                    result = true;
                } else if (scheme.equalsIgnoreCase("market")) {
                    // A market URI is passed to ACTION_VIEW as is; a missing store app is only
                    // logged, and the URL is still treated as handled.
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException exception) {
                        exception.printStackTrace();
                    }
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Callbacks from the dialog to its host: closing, rewards, platform log messages with a reason
     * code, and exceptions caught while handling deep links.
     */
    public interface Listener {

        void onClosed();

        void onRewarded();

        void onReportPlatformLog(String log, int reason);

        void onReportHandledException(Exception exception);
    }

    /**
     * Tracks load errors in isError and sends every navigation through checkUrlLoading.
     */
    private class CoppaWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            Log.v(TAG, "onPageStarted : " + url);
            // A new load starts with no error, so an error from the previous page does not stay
            // visible.
            isError = false;
            super.onPageStarted(webView, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.v(TAG, "shouldOverrideUrlLoading : " + url);
            isError = false;
            // When checkUrlLoading returns true the URL is not loaded; otherwise the default
            // behaviour decides.
            return checkUrlLoading(view, url) || super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            Log.v(TAG, "onReceivedError : " + description);
            // Only records the failure; the error layout is shown later by onPageFinished.
            isError = true;
            super.onReceivedError(webView, errorCode, description, failingUrl);
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            Log.v(TAG, "onPageFinished : " + url);
            setErrorView();
            super.onPageFinished(webView, url);
        }
    }

    /**
     * Shows page alerts and confirms as native dialogs and turns popup windows into navigations of
     * the main WebView.
     */
    private class CoppaWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(final WebView view, String url, String message, final JsResult result) {
            if (activity == null) {
                Log.w(TAG, "onJsAlert. activity is null");
                // Returning true obliges the client to confirm or cancel the result. When no
                // activity can host a dialog, the result is cancelled at once so the page's script
                // does not stay blocked.
                result.cancel();
            } else if (activity.isFinishing()) {
                Log.w(TAG, "onJsAlert. activity is finishing");
                result.cancel();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        result.cancel();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
            return true;
        }

        @Override
        public boolean onJsConfirm(final WebView view, String url, String message, final JsResult result) {
            if (activity == null) {
                Log.w(TAG, "onJsConfirm. activity is null");
                result.cancel();
            } else if (activity.isFinishing()) {
                Log.w(TAG, "onJsConfirm. activity is finishing");
                result.cancel();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.cancel();
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        result.cancel();
                    }
                });


                AlertDialog alert = builder.create();
                alert.show();
            }
            return true;
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            Log.v(TAG, "onCreateWindow");
            final WebView currentWebView = view;
            final WebView wv = new WebView(activity);
            wv.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    if (currentWebView != null) {
                        if (!checkUrlLoading(currentWebView, url)) {
                            currentWebView.loadUrl(url);
                        }
                    }
                    if (view != null) {
                        view.stopLoading();
                    }
                }
            });

            if (resultMsg != null) {
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                if (transport != null) {
                    transport.setWebView(wv);
                }
                // Sending the message with the transport filled in is what delivers the new view
                // to WebView; without it the popup never opens.
                resultMsg.sendToTarget();
            }
            return true;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            Log.v(TAG, "onReceivedTitle. title: " + title);
        }
    }
}
