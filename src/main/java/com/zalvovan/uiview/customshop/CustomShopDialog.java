/*
 * Shows a web-based shop inside a dialog and reports shop activity through CustomShopLog. The page
 * URL is built once in onCreate from the base address, game code, session values and cached
 * extension parameters. The page talks back by navigating to customshop URLs, which
 * shouldOverrideUrlLoading catches and parseUrl routes by host and path to the finish, impression
 * and click handlers. The app talks to the page by loading javascript URLs, such as the SKU list
 * written into sessionStorage after each finished load and the purchaseResult call. One trackingId
 * ties together every log event of a dialog instance, and openDateTimeMillis, set on the shop
 * impression, lets closeShop report how long the shop stayed open.
 */
package com.zalvovan.uiview.customshop;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.zalvovan.Log;
import com.zalvovan.UIView;
import com.zalvovan.cache.NetworkExtensionCache;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.uiview.ZalvovanDialog;
import com.zalvovan.util.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;

public class CustomShopDialog extends ZalvovanDialog {

    private static final String TAG = CustomShopDialog.class.getName();
    /**
     * Scheme of the page's callback URLs; shouldOverrideUrlLoading tests it only as a prefix, and
     * parseUrl then tests it exactly.
     */
    public static final String CUSTOMSHOP_SCHEME = "customshop";

    // UI element
    private WebView webView;
    private View loadingLayout;
    private View errorLayout;

    private Activity activity;
    private String url;
    private UIView.UIViewListener listener;

    private String nickname;
    private String displayProductCode;

    /**
     * Set by the main-frame error callback and reset when a page starts or a navigation is
     * intercepted; onPageFinished reads it to choose between the page and the error layout.
     */
    private boolean isError;
    /**
     * Made once per dialog in the constructor and sent with every log event, so all events of one
     * visit share it.
     */
    private String trackingId;
    /**
     * Time of the last shop impression; 0 means there has been none since creation or since the
     * last close, and closeShop then reports 0.
     */
    private long openDateTimeMillis;
    /**
     * Holds the personId from the latest page callback, which closeShop reuses because the close
     * has no URL of its own.
     */
    private String personId;

    /**
     * Only stores the arguments and makes the tracking id; the views and the page load come later
     * in onCreate.
     */
    public CustomShopDialog(Activity act, int theme, String cUrl, UIView.UIViewListener lrn) {
        super(act, theme);
        activity = act;
        url = cUrl;
        listener = lrn;
        createTrackingId();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is looked up by name at run time, so it must contain the views that the init
        // methods below find by name.
        setContentView(Utils.getLayoutId(activity.getApplicationContext(), "nm_customshop"));

        // initWebView starts the page load before the error and loading layouts are looked up, and
        // the page callbacks that touch those fields rely on them being set by the time they fire.
        initWebView();
        initCloseButton();
        initErrorLayout();
        initLoadingLayout();
    }

    @Override
    public void onConfigurationChanged() {
        super.onConfigurationChanged();
    }

    @Override
    public void onBackPressed() {
        // Back first walks the page's own history; only when no history is left does it log the
        // close and let the dialog close.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            closeShop();
            super.onBackPressed();
        }
    }

    @Override
    public void dismiss() {
        // Clearing activity makes later JS alert and confirm callbacks cancel their result instead
        // of building a dialog.
        activity = null;
        url = null;
        listener = null;
        super.dismiss();
    }

    private void createTrackingId() {
        // A 36-character UUID string minus its four dashes leaves 32 characters, upper-cased with
        // a fixed locale so the result does not depend on the device language.
        trackingId = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ENGLISH);
    }

    private void initWebView() {
        webView = findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_customshop_webview"));
        // A missing web view stops the dialog with an Error, while the other views only log a
        // warning when missing.
        if (webView == null) {
            throw new Error("nm_customshop_webview is not found.");
        }

        // For transparent background
        webView.setBackgroundColor(0x00000000);
        // JavaScript is needed both ways: the page reports events through customshop URLs and the
        // app calls page functions through javascript URLs.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap bitmap) {
                Log.v(TAG, "onPageStarted : " + url);
                // Each new page starts with the error flag cleared and the loading layout shown
                // until onPageFinished.
                isError = false;
                loadingLayout.setVisibility(View.VISIBLE);
                errorLayout.setVisibility(View.GONE);
                super.onPageStarted(view, url, bitmap);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.v(TAG, "shouldOverrideUrlLoading : " + url);
                isError = false;

                if (url.startsWith(CUSTOMSHOP_SCHEME)) {
                    parseUrl(url);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.v(TAG, "onPageFinished : " + url);
                Context context = ActivityManager.getInstance().getApplicationContext();
                // The SKU list is read fresh on every finished load, error pages included; when it
                // is empty the map stays empty and setItems sends no script.
                String skuList = new CustomShopDataManager(context).getSkuList();

                Map<String, String> items = new HashMap<>();
                if (!TextUtils.isEmpty(skuList)) {
                    items.put("SkuList", skuList);
                }

                WebViewSessionStorage sessionStorage = new WebViewSessionStorage(view);
                sessionStorage.setItems(items);

                loadingLayout.setVisibility(View.GONE);
                // The error layout wins only if a main-frame error arrived between onPageStarted
                // and this callback.
                if (isError) {
                    webView.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                } else {
                    webView.setVisibility(View.VISIBLE);
                    errorLayout.setVisibility(View.GONE);
                }
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest webResourceRequest, WebResourceError error) {
                // Delegates main-frame errors to the legacy error callback
                if (!webResourceRequest.isForMainFrame()) {
                    return;
                }
                onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), webResourceRequest.getUrl().toString());
            }

            // Legacy overload, also reached from the request-based callback above. It hides the
            // web view at once, and onPageFinished then shows the error layout because isError is
            // set.
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.w(TAG, "onReceivedError : " + failingUrl);
                isError = true;
                webView.setVisibility(View.GONE);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {

                // The page's alert call waits until result is confirmed or cancelled, so every
                // path here resolves it; returning true tells the WebView not to show its own
                // dialog.
                if (activity == null) {
                    Log.w(TAG, "onJsAlert. activity is null");
                    result.cancel();
                    return true;
                }

                if (activity.isFinishing()) {
                    Log.w(TAG, "onJsAlert. activity is finishing");
                    result.cancel();
                    return true;
                }

                // OK confirms, and backing out of the dialog reaches the cancel listener, so the
                // result is resolved either way.
                new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) { result.cancel(); }
                }).create().show();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {

                if (activity == null) {
                    Log.w(TAG, "onJsConfirm. activity is null");
                    result.cancel();
                    return true;
                }

                if (activity.isFinishing()) {
                    Log.w(TAG, "onJsConfirm. activity is finishing");
                    result.cancel();
                    return true;
                }

                // OK makes the page's confirm call return true; Cancel, or backing out, makes it
                // return false.
                new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        }).setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.cancel();
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) { result.cancel(); }
                }).create().show();
                return true;
            }
        });

        // Loaded only once, so a nickname or displayProductCode set after this point does not
        // change the page.
        webView.loadUrl(getCustomShopUrl());
    }

    private void initCloseButton() {
        // The close button is optional; without it only back closes the shop.
        Button closeButton = findViewById(Utils.getResourceId(activity.getApplicationContext(), "id", "nm_customshop_close_button"));
        if (closeButton == null) {
            Log.w(TAG, "nm_customshop_close_button is not found.");
            return;
        }

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logs the close with the elapsed time before the dialog is closed.
                closeShop();
                cancel();
                dismiss();
            }
        });
    }

    private void initErrorLayout() {
        errorLayout = findViewById(Utils.getResourceId(activity.getApplicationContext(), "id", "nm_customshop_error_layout"));
        if (errorLayout == null) {
            Log.w(TAG, "nm_customshop_error_layout is not found.");
            return;
        }
        // The error layout starts hidden and appears only when onPageFinished sees isError.
        errorLayout.setVisibility(View.GONE);
    }

    private void initLoadingLayout() {
        loadingLayout = findViewById(Utils.getResourceId(activity.getApplicationContext(), "id", "nm_customshop_loading_layout"));
        if (loadingLayout == null) {
            Log.w(TAG, "nm_customshop_loading_layout is not found.");
            return;
        }
        // The loading layout starts visible and stays until the first page finishes.
        loadingLayout.setVisibility(View.VISIBLE);
    }

    private void parseUrl(String url) {
        Log.d(TAG, "parseUrl url : " + url);
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        // getScheme can be null for a malformed URL; this call assumes a customshop URL with a
        // scheme.
        if (!scheme.equals(CUSTOMSHOP_SCHEME)) {
            return;
        }

        String host = uri.getHost();
        if ("finish".equals(host)) {
            // Only asks the page to run its savedItems function; the dialog itself stays open.
            webView.loadUrl("javascript:savedItems()");
        } else if ("impress".equals(host)) {
            String path = uri.getPath();
            switch (path) {
                case "/shop":
                    impressShop(uri);
                    break;
                case "/item":
                    impressItem(uri);
                    break;
                default:
                    Log.w(TAG, "parseUrl: unknown path");
                    break;
            }
        } else if ("click".equals(host)) {
            click(uri);
        } else {
            Log.w(TAG, "parseUrl: unknown host");
        }
    }

    private void impressShop(Uri uri) {
        // Opening the shop marks the badge as read and starts the timer that closeShop uses.
        CustomShopBadgeManager.getInstance().setRead();

        openDateTimeMillis = Utils.getCurrentTimeMillis();
        personId = uri.getQueryParameter("personId");
        JSONArray productArr = null;
        String json = uri.getQueryParameter("products");
        // Missing or unparsable products leave productArr null, and the impression is still logged
        // with that null.
        if (!TextUtils.isEmpty(json)) {
            try {
                productArr = new JSONArray(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        CustomShopLog.impressShop(trackingId, personId, productArr);
    }

    private void impressItem(Uri uri) {
        personId = uri.getQueryParameter("personId");
        String productCode = uri.getQueryParameter("productCode");
        String patternCode = uri.getQueryParameter("patternCode");
        String campaignId = uri.getQueryParameter("campaignId");
        CustomShopLog.impressItem(trackingId, personId, productCode, patternCode, campaignId);
    }

    private void click(Uri uri) {
        personId = uri.getQueryParameter("personId");
        String productCode = uri.getQueryParameter("productCode");
        String patternCode = uri.getQueryParameter("patternCode");
        String campaignId = uri.getQueryParameter("campaignId");

        // The purchase deep link starts before the click is logged, and both use the same ids.
        CustomShopDeepLinkManager.startDeepLink(CustomShopDeepLinkManager.getPurchaseUri(trackingId, personId, productCode, patternCode, campaignId));
        CustomShopLog.clickItem(trackingId, personId, productCode, patternCode, campaignId);
    }

    private void closeShop() {
        long nowTime = Utils.getCurrentTimeMillis();
        long remainTime = 0;
        // Example: opened at 10000 and closed at 25000 gives 15000. A clock that moved back gives
        // 0 instead of a negative time.
        if (openDateTimeMillis != 0) {
            remainTime = nowTime - openDateTimeMillis;
            if (remainTime < 0) {
                remainTime = 0;
            }
        }
        CustomShopLog.closeShop(trackingId, personId, remainTime);
        // Resetting the start to 0 makes a second close with no new impression report 0.
        openDateTimeMillis = 0;
    }

    private String getCustomShopUrl() {
        StringBuilder url = new StringBuilder();
        // Example shape:
        // base/GAME?language=en_US&playerId=P&kindType=C&marketCode=M&countryCode=C, followed by
        // the optional nickName, displayProductCode, worldId and extension entries.
        url.append(this.url);
        url.append("/");
        url.append(ConfigurationImpl.getInstance().getGameCode());

        try {
            // The language entry is the one that opens the query with ?, so every later entry
            // starts with &.
            String lang = URLEncoder.encode(Locale.getDefault().toString(), "UTF-8");
            url.append("?").append("language").append("=").append(lang);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        url.append("&").append("playerId").append("=").append(SessionImpl.getInstance().getPlayerID());
        url.append("&").append("kindType").append("=").append("C");
        url.append("&").append("marketCode").append("=").append(ConfigurationImpl.getInstance().getMarket());
        url.append("&").append("countryCode").append("=").append(SessionImpl.getInstance().getCountryCode());

        // URLEncoder turns spaces into +, and the entry is left out when the nickname is null or
        // empty.
        if (!TextUtils.isEmpty(nickname)) {
            String encodeNickname = "";
            try {
                encodeNickname = URLEncoder.encode(nickname, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            url.append("&").append("nickName").append("=").append(encodeNickname);
        }

        if (!TextUtils.isEmpty(displayProductCode)) {
            url.append("&").append("displayProductCode").append("=").append(displayProductCode);
        }

        String world = SessionImpl.getInstance().getWorld();
        if (!TextUtils.isEmpty(world)) {
            url.append("&").append("worldId").append("=").append(world);
        }

        // Every cached extension pair is added after the fixed entries; Uri.encode turns a space
        // in the value into %20.
        Set<String> extendKeyset = NetworkExtensionCache.getInstance().keySet();
        if (extendKeyset != null) {
            String key, value;
            for (Iterator<String> it = extendKeyset.iterator(); it.hasNext(); ) {
                key = it.next();
                value = NetworkExtensionCache.getInstance().get(key);
                url.append("&").append(key).append("=").append(Uri.encode(value));
            }
        }

        Log.d(TAG, "customShopUrl: " + url.toString());
        return url.toString();
    }


    /**
     * Must be called before the dialog is shown, since onCreate builds the URL only once.
     */
    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * Same timing rule as setNickname; the code is added only when it is non-empty.
     */
    public void setDisplayProductCode(String displayProductCode) {
        this.displayProductCode = displayProductCode;
    }

    /**
     * Does nothing until onCreate has made the web view; after that it calls the page's
     * purchaseResult function with the code as a string argument.
     */
    public void purchaseResult(String resultCode) {
        if (webView == null) {
            return;
        }

        // The result code goes inside a single-quoted JS string, so it must be escaped to keep
        // quotes or newlines from breaking the call.
        webView.loadUrl("javascript:purchaseResult('" + WebViewSessionStorage.escapeJs(resultCode) + "')");
    }

}
