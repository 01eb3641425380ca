/*
 * Hosts one WebView in an Android dialog and surrounds it with optional chrome picked by the
 * configuration: title bar, stroke, error view, floating back button, controller bar, progress bar
 * and a "not show today" row. onCreate builds the WebView once and aligns the resource locale,
 * then initViews inflates the layout and re-attaches that same WebView. A configuration change
 * runs initViews again, and each init step copies the old view's state into the new one. The inner
 * clients feed page events back to these views, route URLs through checkUrlLoading and handle
 * JavaScript dialogs, fullscreen video, popups and file choosing. The host must forward onResume,
 * onPause, onConfigurationChanged and onActivityResult.
 */
package com.zalvovan.uiview.customersupport;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvovan.Log;
import com.zalvovan.UIView;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.uiview.CustomerSupport;
import com.zalvovan.uiview.CustomerSupportViewConfiguration;
import com.zalvovan.util.DialogUtility;
import com.zalvovan.util.Utils;

import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerSupportDialog extends Dialog
{
    private final static String TAG = CustomerSupportDialog.class.getName();

    /**
     * Host and path that checkUrlLoading matches on URLs starting with CUSTOMER_SUPPORT_SCHEME;
     * CLICK_HOST is also the only host acted on for COMMONWEBSHOP_SCHEME URLs.
     */
    public static final String DEEPLINK_PATH    = "/deeplink";
    public static final String CLICK_HOST       = "click";

    /**
     * These two schemes are tested with url.startsWith, so they match case-sensitively as a plain
     * prefix, while the intent, market and deep-link schemes are compared with equalsIgnoreCase.
     */
    public static final String COMMONWEBSHOP_SCHEME     = "commonwebshop";
    public static final String CUSTOMER_SUPPORT_SCHEME  = "customersupport";

    /**
     * Passed to the file uploader when it is built and compared in onActivityResult, so the host
     * activity must forward results carrying this exact request code or no chooser callback is
     * ever answered.
     */
    public static final int UPLOAD_FILE_REQUEST_CODE = 40828;

    /**
     * Prefix joined to an intent's package name when an intent: URL cannot be resolved and carries
     * no browser_fallback_url, giving a store listing for that package.
     */
    private final String MARKET_LINK_URL = "market://details?id=";

    /**
     * Cleared in dismiss; the JavaScript alert and confirm handlers check it for null before
     * building a dialog.
     */
    private Activity activity;
    /**
     * The URL handed to the constructor; it is loaded in onCreate, saved by the "not show today"
     * row and used by /paste as the reference host, and it is cleared in dismiss.
     */
    private String url;

    private CustomerSupportViewConfiguration configuration;
    private UIView.UIViewListener uiViewListener;

    /**
     * Views from the latest inflation; each init method swaps in the new view after copying the
     * old one's visibility and enabled state, so runtime changes such as an error screen survive
     * re-inflation.
     */
    private Button closeButton;
    private LinearLayout titlebarLayout;
    private TextView titleTextView;
    private View errorView;
    private FrameLayout webViewFame;
    private Button floatingBackButton;
    private LinearLayout controllerLayout;
    private ImageButton backButton;
    private ImageButton forwardButton;
    private ImageButton refreshButton;
    private ImageButton stopButton;
    private ImageButton browserButton;
    private ImageButton shareButton;
    private ProgressBar progressBar;
    private RelativeLayout notShowToday;
    private CheckBox notShowTodayCheckBox;
    private TextView notShowTodayTextView;

    /**
     * Created once in createWebView and only moved between containers by initWebView, so history
     * and the loaded page persist across layout changes.
     */
    private WebView webView;
    /**
     * Black container for views WebView hands over in onShowCustomView, such as fullscreen video;
     * onBackPressed treats its VISIBLE state as "a custom view is showing".
     */
    private FrameLayout fullScreenView;

    /**
     * System UI flags copied from the host activity in the constructor; reapplied on focus when
     * immersive mode is NONE and tested for LAYOUT_FULLSCREEN before any cutout handling.
     */
    private int systemUiVisibility;

    /**
     * Pending chooser callback from the single-Uri openFileChooser overloads; onActivityResult
     * answers it once and sets it back to null.
     */
    private ValueCallback<Uri>ValueCallback;
    /**
     * Pending chooser callback from onShowFileChooser; while either callback is pending,
     * onActivityResult skips the uploader branch and answers the WebView instead.
     */
    private ValueCallback<Uri[]>ValueCallbackForLollipop;

    /**
     * Package-private so onBackPressed can call the chrome client's onHideCustomView directly.
     */
    CustomerSupportWebViewClient customerSupportWebViewClient;
    CustomerSupportWebChromeClient customerSupportWebChromeClient;

    /**
     * Bound to page JavaScript through addJavascriptInterface; it also starts the image picker for
     * both chooser paths and receives picked files when no WebView callback is waiting.
     */
    private CustomerSupportFileUploader fileUploader;

    /**
     * Random UUID with its four dashes removed and upper-cased, so it is always 32 hex characters;
     * it stays fixed for the dialog's lifetime and is sent with every purchase deep link.
     */
    private String trackingId;

    /**
     * Null until modifyResourcesLocale runs in onCreate; all localized strings are read through it
     * when present, falling back to the activity's own strings.
     */
    private Context resourceContext;

    // for display cutout
    private int savedOrientation;
    /**
     * Last cutout insets applied to the layout; they start at zero, so a first inset callback
     * whose four values are all zero is skipped and savedDisplayCutout stays false.
     */
    private int savedSafeInsetTop;
    private int savedSafeInsetBottom;
    private int savedSafeInsetLeft;
    private int savedSafeInsetRight;
    /**
     * Becomes true only after onApplyWindowInsets has applied a cutout; checkWindowInsets will not
     * resend cutout data to the page until then.
     */
    private boolean savedDisplayCutout = false;

    // for webview window insets
    private List<Rect> savedBoundingRect;

    public CustomerSupportDialog(Activity activity,
                                 int themeResId,
                                 String url,
                                 CustomerSupportViewConfiguration configuration,
                                 UIView.UIViewListener uiViewListener)
    {
        // The theme id sets the dialog style; the window features below must be requested here,
        // before onCreate calls setContentView, or requestFeature throws.
        super(activity, themeResId);

        Window window = getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
            // A translucent dark fill behind the dialog content; SOFT_INPUT_ADJUST_NOTHING keeps
            // the keyboard from resizing or panning the WebView.
            window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#b3000000")));
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        }

        this.activity = activity;
        this.url = url;
        this.configuration = configuration;
        this.uiViewListener = uiViewListener;

        // Mirrors the activity's system UI flags onto the dialog's decor view so a fullscreen host
        // stays fullscreen under the dialog, and keeps them for later restore and cutout checks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            systemUiVisibility = activity.getWindow().getDecorView().getSystemUiVisibility();
            window.getDecorView().setSystemUiVisibility(systemUiVisibility);
        }

        // Example: a UUID of 36 characters loses 4 dashes and becomes a 32-character upper-case
        // string.
        trackingId = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ENGLISH);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Order matters: the WebView must exist before initViews attaches it, and
        // modifyResourcesLocale must set resourceContext before initViews reads localized error
        // and "not show today" strings.
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
             Window window = getWindow();
            if (window != null) {
                // Forces hardware acceleration on the dialog window, which WebView video and the
                // fullscreen custom view rely on for drawing.
                window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }
        }

        createWebView();
        modifyResourcesLocale();
        initViews();

        // Nothing is loaded when configuration is null or asks for local data; in that case the
        // page must be supplied some other way.
        if (webView != null && configuration != null && !configuration.isUseLocalData()) {
            webView.loadUrl(url);
        }
    }

    /**
     * Not a Dialog callback; the host must call it from its activity's onResume so the WebView
     * resumes timers and media it paused in onPause.
     */
    public void onResume()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (webView != null) {
                webView.onResume();
            }
        }
    }

    /**
     * Must be called by the host from its activity's onPause to pause WebView work while the
     * activity is hidden.
     */
    public void onPause()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (webView != null) {
                webView.onPause();
            }
        }
    }

    /**
     * Must be called by the host on configuration change; it re-inflates the layout for the new
     * configuration while keeping the same WebView and its page.
     */
    public void onConfigurationChanged()
    {
        initViews();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Flags are reapplied every time focus returns because showing other windows or the system
        // bars can reset them; a null configuration is treated as NONE.
        super.onWindowFocusChanged(hasFocus);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (hasFocus) {
                CustomerSupportViewConfiguration.ImmersiveMode useImmersiveSticky = (configuration == null)? CustomerSupportViewConfiguration.ImmersiveMode.NONE: configuration.getUseImmersiveSticky();
                // NONE restores the flags captured from the host activity in the constructor.
                if (useImmersiveSticky == CustomerSupportViewConfiguration.ImmersiveMode.NONE) {
                    Window window = getWindow();
                    if (window != null) {
                        View decorView = window.getDecorView();
                        if (decorView != null) {
                            decorView.setSystemUiVisibility(systemUiVisibility);
                        }
                    }
                } else if (useImmersiveSticky == CustomerSupportViewConfiguration.ImmersiveMode.USE) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        Window window = getWindow();
                        if (window != null) {
                            View decorView = window.getDecorView();
                            if (decorView != null) {
                                decorView.setSystemUiVisibility(
                                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void dismiss()
    {
        // Loading a blank page stops scripts and media in the old page before the window goes
        // away; activity and url are then nulled so later callbacks see null instead of a
        // dismissed dialog's data.
        if (webView != null) {
            webView.loadUrl("about:blank");
        }

        activity = null;
        url = null;

        super.dismiss();
    }

    @Override
    public void onBackPressed()
    {
        // Back press priority: leave fullscreen video first, then step back in web history, and
        // only close the dialog when there is nothing to go back to.
        if (fullScreenView != null && fullScreenView.getVisibility() == View.VISIBLE) {
            if (customerSupportWebChromeClient != null) {
                customerSupportWebChromeClient.onHideCustomView();
            }
        } else if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            close();
        }
    }

    public void close()
    {
        // The listener hears onClosed only through close; calling dismiss directly closes the
        // dialog without notifying it.
        if (uiViewListener != null) {
            uiViewListener.onClosed();
        }

        dismiss();
    }

    public String getUrl()
    {
        return url;
    }

    public void onActivityResult(final int requestCode, final int resultCode, final Intent data){
        // Answers one file pick. The uploader branch runs only when no WebView chooser callback is
        // pending; each WebView callback is answered once and cleared so the next chooser can
        // open.
        if(requestCode == UPLOAD_FILE_REQUEST_CODE) {
            if(fileUploader != null && ValueCallback == null && ValueCallbackForLollipop == null){
                // Null data means the picker returned nothing, reported to page JavaScript as a
                // user cancel; otherwise the picked Uri is uploaded without checking resultCode.
                if(data == null){
                    Log.w(TAG, "data is null");
                    fileUploader.callJSCallback(String.valueOf(0x20001), "USER_CANCELED");
                    return;
                }
                Uri uri = data.getData();
                fileUploader.executeUpload(uri);
            }

            if (ValueCallback != null){
                if(data == null){
                    ValueCallback.onReceiveValue(null);
                    ValueCallback = null;
                    Log.w(TAG, "data is null");
                    return;
                }
                // A non-OK result yields null even when data is present; for example
                // RESULT_CANCELED with a non-null intent answers null.
                Uri result = (resultCode != Activity.RESULT_OK) ? null : data.getData();
                ValueCallback.onReceiveValue(result);
                ValueCallback = null;
            }

            if (ValueCallbackForLollipop != null){
                // Answering with null tells WebView the chooser was dismissed; it must be answered
                // once, or the page's file input stays blocked.
                if(data == null){
                    ValueCallbackForLollipop.onReceiveValue(null);
                    ValueCallbackForLollipop = null;
                    Log.w(TAG, "data is null");
                    return;
                }
                // The array always has one element, so a non-OK result is delivered as {null}
                // rather than a null array.
                Uri[] result = {(resultCode != Activity.RESULT_OK) ? null : data.getData()};
                ValueCallbackForLollipop.onReceiveValue(result);
                ValueCallbackForLollipop = null;
            }
        }
    }

    private void createWebView(){

        // Built on the activity context rather than the dialog's, so it can be moved into each
        // newly inflated layout.
        webView = new WebView(activity);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        webView.setLayoutParams(layoutParams);

        WebSettings webSettings = webView.getSettings();
        // JavaScript, DOM storage and script-opened windows are on, while cache and saved form
        // data are off, so each load fetches fresh content.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setNeedInitialFocus(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setSaveFormData(false);
        // Multiple windows are enabled only below Lollipop; there window.open reaches
        // onCreateWindow, while on Lollipop and later such links stay in the same WebView.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setSupportMultipleWindows(true);
        }else{
            webSettings.setSupportMultipleWindows(false);
        }
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Fixed text zoom keeps the user's system font scale from changing page layout.
            webSettings.setTextZoom(100);
        }

        String COMMONWEBVIEW_VERSION = CustomerSupportDataManager.getCommonWebViewVersion(activity.getApplicationContext());
        // The version tokens are appended to the platform user agent so pages can detect they run
        // inside this dialog.
        String USER_AGENT = webSettings.getUserAgentString() + " CommonWebView/" + COMMONWEBVIEW_VERSION + " CustomerSupport/1.4.2.4002.1";

        Log.i(TAG, "UserAgent: " + USER_AGENT);

        webSettings.setUserAgentString(USER_AGENT);
        webSettings.setDomStorageEnabled(true);

        webView.setVerticalScrollbarOverlay(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        // The uploader shares this dialog, the WebView and the request code, linking its picker
        // launch to onActivityResult.
        fileUploader = new CustomerSupportFileUploader(activity, this, webView, UPLOAD_FILE_REQUEST_CODE);

        webView.addJavascriptInterface(fileUploader, "ZalvovanS");

        customerSupportWebViewClient = new CustomerSupportWebViewClient();
        customerSupportWebChromeClient = new CustomerSupportWebChromeClient();

        webView.setWebViewClient(customerSupportWebViewClient);
        webView.setWebChromeClient(customerSupportWebChromeClient);

        // Needs webView to exist, which is why it runs after the WebView is created.
        setOnApplyWindowInsetsListener();

        fullScreenView = new FrameLayout(activity);
        FrameLayout.LayoutParams fullScreenViewParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        fullScreenView.setLayoutParams(fullScreenViewParams);
        fullScreenView.setBackgroundColor(Color.BLACK);
        // Created hidden; initWebView attaches it to the frame and onShowCustomView reveals it.
        fullScreenView.setVisibility(View.GONE);}


    /**
     * Copies the JVM default locale into the app's resource configuration when they differ, then
     * builds resourceContext from it; the local configuration here shadows the dialog's
     * configuration field.
     */
    private void modifyResourcesLocale() {
        Locale locale = Locale.getDefault();
        if (locale == null) {
            Log.w(TAG, "Locale.getDefault() is null");
            return;
        }

        Configuration configuration = activity.getApplicationContext().getResources().getConfiguration();
        if(configuration == null) {
            Log.w(TAG, "android.content.res.Configuration is null");
            return;
        }

        Locale configLocale = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList localeList = configuration.getLocales();
            // An empty LocaleList leaves configLocale null, so configLocaleString is empty and
            // never equals the default locale's string, forcing the update below.
            if (localeList.size() > 0) {
                configLocale = localeList.get(0);
            }
        } else {
            configLocale = configuration.locale;
        }

        String configLocaleString = "";
        if (configLocale != null) {
            configLocaleString = configLocale.toString();
        }

        Log.d(TAG, "Locale.getDefault(): " + locale.toString() + ", Configuration.locale: " + configLocaleString);
        // Example: default "ko_KR" against a configuration of "en_US" differ, so the configuration
        // is rewritten to ko_KR and the activity's base resources are updated with it.
        if (!locale.toString().equals(configLocaleString)) {
            Log.d(TAG, "Set Default Locale.");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                LocaleList localeList = new LocaleList(locale);
                configuration.setLocales(localeList);
            } else {
                configuration.locale = locale;
            }

            activity.getBaseContext().getResources().updateConfiguration(configuration, activity.getResources().getDisplayMetrics());
        }

        // obey configuration change to new api than 24
        resourceContext = activity.getBaseContext();
        // From API 25 resourceContext is a context made from the updated configuration, so string
        // lookups get the chosen locale even if updateConfiguration does not take effect.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            resourceContext = activity.getBaseContext().createConfigurationContext(configuration);
        }
    }

    private void initViews() {
        // The dimmed layout adds a surrounding stroke view; a null configuration uses the plain
        // layout. Init order matters: initTitleBar sets titleTextView before initProgressBar reads
        // its height, and initWebView attaches the WebView before initFloatingBack asks about its
        // history.
        if (configuration != null && configuration.isUseDim()) {
            setContentView(Utils.getLayoutId(activity.getApplicationContext(), "nm_customersupport_dimmed_view"));
        } else {
            setContentView(Utils.getLayoutId(activity.getApplicationContext(), "nm_customersupport_view"));
        }

        initCloseButton();
        initTitleBar();
        initStroke();
        initErrorView();
        initWebView();
        initFloatingBack();
        initController();
        initProgressBar();
        initNotShowToday();
    }

    private void initCloseButton() {
        // If the layout has no close button, the inset listener later finds closeButton null and
        // skips its margin.
        closeButton = (Button) findViewById(Utils.getResourceId(activity.getApplicationContext(), "id", "nm_customersupport_close"));
        if (closeButton == null) {
            Log.w(TAG, "nm_customersupport_close is not found. nm_customersupport_view.xml is modified?");
            return;
        }

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "User Click : closeButton");
                close();
            }
        });
    }

    private void initTitleBar() {
        // Both views must be found; otherwise the method returns and the fields keep pointing at
        // the previous inflation's views.
        LinearLayout titlebarLayout = (LinearLayout) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_customersupport_titlebar"));
        if (titlebarLayout == null) {
            Log.w(TAG, "nm_customersupport_titlebar is not found. nm_customersupport_view.xml is modified?");
            return;
        }

        TextView titleTextView = (TextView) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_customersupport_title"));
        if (titleTextView == null) {
            Log.w(TAG, "nm_customersupport_title is not found. nm_customersupport_view.xml is modified?");
            return;
        }

        if (configuration != null && configuration.isUseTitleBar()) {
            titlebarLayout.setVisibility(View.VISIBLE);
        } else {
            titlebarLayout.setVisibility(View.GONE);
        }

        // 재생성된 뷰의 visibility를 가진 뷰를 재생성된 뷰에 반영
        if (this.titlebarLayout != null) {
            // On re-inflation the old bar's live visibility overrides the configuration value set
            // just above.
            titlebarLayout.setVisibility(this.titlebarLayout.getVisibility());
        }
        this.titlebarLayout = titlebarLayout;

        // 재생성 된 다이얼로드의 경우 기존 타이틀바의 텍스트를 복사
        if (this.titleTextView != null) {
            titleTextView.setText(this.titleTextView.getText());
        }
        this.titleTextView = titleTextView;
    }

    private void initStroke() {
        // 다이얼로그와 Dim에 smallStroke 추가
        String strokeColor = (configuration == null)? null: configuration.getStrokeColor();
        if(TextUtils.isEmpty(strokeColor)) {
            strokeColor = "#FFCC00";
        }

        View smallStroke = findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_customersupport_title_stroke_view"));
        if (smallStroke == null) {
            Log.w(TAG, "nm_customersupport_stroke_view is not found. nm_customersupport_view.xml is modified?");
            return;
        } else {
            try {
                // Color.parseColor throws IllegalArgumentException for a malformed string and
                // NumberFormatException is its subclass, so both catches fall back to the default
                // color.
                smallStroke.setBackgroundColor(Color.parseColor(strokeColor));
            } catch (NumberFormatException e) {
                smallStroke.setBackgroundColor(Color.parseColor("#FFCC00"));
            } catch (IllegalArgumentException e) {
                smallStroke.setBackgroundColor(Color.parseColor("#FFCC00"));
            }
        }

        // Dim을 사용하는 경우에만 추가
        if (configuration != null && configuration.isUseDim()) {
            View bigStroke = findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_customersupport_dimmed_stroke_view"));
            if (bigStroke == null) {
                Log.w(TAG, "nm_customersupport_dimmed_stroke_view is not found. nm_customersupport_view.xml is modified?");
                return;
            } else {
                // The big stroke's background must be a GradientDrawable or the cast throws; its
                // border is 6 dp wide, converted to pixels for this device.
                int width = Utils.dpToPixel(6, getContext());
                GradientDrawable drawable = (GradientDrawable) bigStroke.getBackground();
                if (drawable != null) {
                    try {
                        drawable.setStroke(width, Color.parseColor(strokeColor));
                    } catch (NumberFormatException e) {
                        drawable.setStroke(width, Color.parseColor("#FFCC00"));
                    } catch (IllegalArgumentException e) {
                        drawable.setStroke(width, Color.parseColor("#FFCC00"));
                    }
                }
            }
        }
    }

    private void initErrorView() {
        View layout = findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_customersupport_error_layout"));
        if (layout == null) {
            Log.w(TAG, "nm_customersupport_error_layout is not found. nm_customersupport_view.xml is modified?");
            return;
        }

        // 네트워크 에러 메시지 리소스 파일로부터 획득
        ViewGroup viewGroup = (ViewGroup) layout;
        // The message TextView must be the layout's second child; with fewer than two children or
        // a non-TextView there, the layout's own text is kept.
        int count = viewGroup.getChildCount();
        if (count >= 2) {
            View childView = viewGroup.getChildAt(1);
            if (childView != null && childView instanceof TextView) {
                if (resourceContext != null) {
                    try {
                        String errorMessageText = resourceContext.getString(Utils.getStringId(resourceContext, "nm_uiview_network_error"));
                        if (!TextUtils.isEmpty(errorMessageText)) {
                            TextView errorMessageTextView = (TextView) childView;
                            errorMessageTextView.setText(errorMessageText);
                        }
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Tapping the error screen reloads the page; the resulting onPageStarted clears the error
        // flag and onPageFinished decides again which view to show.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v(TAG, "errorView click");

                if (webView != null) {
                    webView.reload();
                }
            }
        });

        // 재생성된 뷰의 visibility를 가진 뷰를 재생성된 뷰에 반영
        if (this.errorView != null) {
            layout.setVisibility(this.errorView.getVisibility());
            layout.setEnabled(this.errorView.isEnabled());
        }
        this.errorView = layout;
    }

    private void initWebView() {
        FrameLayout layout = (FrameLayout) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_customersupport_webview"));
        if (layout == null) {
            Log.w(TAG, "nm_customersupport_webview is not found. nm_customersupport_view.xml is modified?");
            return;
        }

        // The WebView is detached from the previous layout's container, whose parent is assumed to
        // be a FrameLayout, before being added here.
        if (webView != null) {
            // Detach webView from old parent, if exist (for configuration change)
            if (webView.getParent() != null) {
                FrameLayout parent = (FrameLayout) webView.getParent();
                parent.removeView(webView);
            }

            // Index 0 places it under the container's other children, so overlays declared in the
            // layout draw above the page.
            layout.addView(webView, 0);
        }

        FrameLayout frame = (FrameLayout) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_customersupport_frame"));
        if (frame == null) {
            Log.w(TAG, "nm_customersupport_frame is not found. nm_customersupport_view.xml is modified?");
            return;
        }

        if (fullScreenView != null) {
            // Detach fullScreenView from old parent, if exist (for configuration change)
            if (fullScreenView.getParent() != null) {
                FrameLayout parent = (FrameLayout) fullScreenView.getParent();
                parent.removeView(fullScreenView);
            }

            // Added last so the fullscreen container draws above everything else in the frame.
            frame.addView(fullScreenView);
        }

        // 재생성된 뷰의 visibility를 가진 뷰를 재생성된 뷰에 반영
        if (this.webViewFame != null) {
            layout.setVisibility(this.webViewFame.getVisibility());
            layout.setEnabled(this.webViewFame.isEnabled());
        }
        this.webViewFame = layout;
    }

    private void initFloatingBack() {
        Button floatingBack = (Button) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_customersupport_floating_back"));
        if (floatingBack == null) {
            Log.w(TAG, "floatingBackButton is not found. nm_customersupport_view.xml is modified?");
            return;
        }

        // Unlike onBackPressed, this button never closes the dialog; with no history the tap does
        // nothing.
        floatingBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "User Click : floatingBackButton");
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                }
            }
        });

        if (configuration != null && configuration.isUseNotShowToday()) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) floatingBack.getLayoutParams();
            // The margin is in raw pixels, not dp, lifting the button above the "not show today"
            // row.
            layoutParams.bottomMargin = 16;
            floatingBack.setLayoutParams(layoutParams);
        }

        // Back 버튼의 사용 유무에 따라 처리
        if (configuration != null && configuration.isUseFloatingBackButton()) {
            if (webView.canGoBack()) {
                floatingBack.setVisibility(View.VISIBLE);
            } else {
                floatingBack.setVisibility(View.GONE);
            }
        }

        // 재생성된 뷰의 visibility를 가진 뷰를 재생성된 뷰에 반영
        if (this.floatingBackButton != null) {
            floatingBack.setVisibility(this.floatingBackButton.getVisibility());
            floatingBack.setEnabled(this.floatingBackButton.isEnabled());
        }
        this.floatingBackButton = floatingBack;
    }

    private void initController() {
        // All six buttons must exist; if one is missing the method returns and every later button
        // field, and the controller field, keep their previous values.
        LinearLayout layout = (LinearLayout) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_customersupport_controller"));
        if (layout == null) {
            Log.w(TAG, "nm_customersupport_controller is not found. nm_customersupport_view.xml is modified?");
            return;
        }

        ImageButton back = (ImageButton) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_customersupport_backpressed"));
        if (back == null) {
            Log.w(TAG, "nm_customersupport_backpressed is not found. nm_customersupport_view.xml is modified?");
            return;
        }
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "User Click : backPressedButton");
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                }
            }
        });

        ImageButton forward = (ImageButton) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_customersupport_forward"));
        if (forward == null) {
            Log.w(TAG, "nm_customersupport_forward is not found. nm_customersupport_view.xml is modified?");
            return;
        }
        forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "User Click : forwardButton");
                if (webView != null && webView.canGoForward()) {
                    webView.goForward();
                }
            }
        });

        ImageButton refresh = (ImageButton) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_customersupport_refresh"));
        if (refresh == null) {
            Log.w(TAG, "nm_customersupport_refresh is not found. nm_customersupport_view.xml is modified?");
            return;
        }
        // A tap reloads and swaps to the stop button; onPageFinished later swaps back through
        // setRefresh.
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "User Click : refreshButton");
                if (webView != null) {
                    webView.reload();

                    if (refreshButton != null) {
                        refreshButton.setVisibility(View.GONE);
                    }

                    if (stopButton != null) {
                        stopButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        ImageButton stop = (ImageButton) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_customersupport_stop"));
        if (stop == null) {
            Log.w(TAG, "nm_customersupport_stop is not found. nm_customersupport_view.xml is modified?");
            return;
        }
        // Stops loading and swaps back to the refresh button straight away, since no
        // onPageFinished may follow.
        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "User Click : stopButton");
                if (webView != null) {
                    webView.stopLoading();

                    if (stopButton != null) {
                        stopButton.setVisibility(View.GONE);
                    }

                    if (refreshButton != null) {
                        refreshButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        ImageButton browser = (ImageButton) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_customersupport_browser"));
        if (browser == null) {
            Log.w(TAG, "nm_customersupport_browser is not found. nm_customersupport_view.xml is modified?");
            return;
        }
        // Opens the WebView's current address, not the initial url, in an external app; with no
        // handler the exception is only printed.
        browser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "User Click : browserButton");
                if (webView != null) {
                    String url = webView.getUrl();
                    if (!TextUtils.isEmpty(url)) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            activity.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        ImageButton share = (ImageButton) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_customersupport_share"));
        if (share == null) {
            Log.w(TAG, "nm_customersupport_share is not found. nm_customersupport_view.xml is modified?");
            return;
        }
        // Shares the current page address as plain text through the system chooser.
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "User Click : shareButton");
                if (webView != null) {
                    String url = webView.getUrl();
                    if (!TextUtils.isEmpty(url)) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.putExtra(Intent.EXTRA_TEXT, url);

                            intent.setType("text/plain");
                            activity.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        // Assumes getControllerBarConfiguration returns non-null whenever the controller bar is
        // on.
        if (configuration != null && configuration.isUseControllerBar()) {
            layout.setVisibility(View.VISIBLE);

            if (configuration.getControllerBarConfiguration().isUseBack()) {
                back.setEnabled(true);
            } else {
                back.setEnabled(false);
            }

            if (configuration.getControllerBarConfiguration().isUseForward()) {
                forward.setEnabled(true);
            } else {
                forward.setEnabled(false);
            }

            // Both branches show stop and hide refresh, matching a page that is still loading;
            // only the enabled state follows isUseRefresh.
            if (configuration.getControllerBarConfiguration().isUseRefresh()) {
                stop.setVisibility(View.VISIBLE);
                refresh.setVisibility(View.GONE);
                stop.setEnabled(true);
                refresh.setEnabled(true);
            } else {
                stop.setVisibility(View.VISIBLE);
                refresh.setVisibility(View.GONE);
                stop.setEnabled(false);
                refresh.setEnabled(false);
            }

            if (configuration.getControllerBarConfiguration().isUseBrowser()) {
                browser.setEnabled(true);
            } else {
                browser.setEnabled(false);
            }

            if (configuration.getControllerBarConfiguration().isUseShare()) {
                share.setEnabled(true);
            } else {
                share.setEnabled(false);
            }
        } else {
            layout.setVisibility(View.GONE);
        }

        // 재생성된 뷰의 visibility를 가진 뷰를 재생성된 뷰에 반영
        // 컨트롤러의 visibility 적용
        if (this.controllerLayout != null) {
            layout.setVisibility(this.controllerLayout.getVisibility());
            layout.setEnabled(this.controllerLayout.isEnabled());
        }
        this.controllerLayout = layout;

        // back
        if (this.backButton != null) {
            back.setVisibility(this.backButton.getVisibility());
            back.setEnabled(this.backButton.isEnabled());
        }
        this.backButton = back;

        // forward
        if (this.forwardButton != null) {
            forward.setVisibility(this.forwardButton.getVisibility());
            forward.setEnabled(this.forwardButton.isEnabled());
        }
        this.forwardButton = forward;

        // refresh
        if (this.refreshButton != null) {
            refresh.setVisibility(this.refreshButton.getVisibility());
            refresh.setEnabled(this.refreshButton.isEnabled());
        }
        this.refreshButton = refresh;

        // stop
        if (this.stopButton != null) {
            stop.setVisibility(this.stopButton.getVisibility());
            stop.setEnabled(this.stopButton.isEnabled());
        }
        this.stopButton = stop;

        // browser
        if (this.browserButton != null) {
            browser.setVisibility(this.browserButton.getVisibility());
            browser.setEnabled(this.browserButton.isEnabled());
        }
        this.browserButton = browser;

        // share
        if (this.shareButton != null) {
            share.setVisibility(this.shareButton.getVisibility());
            share.setEnabled(this.shareButton.isEnabled());
        }
        this.shareButton = share;
    }

    private void initProgressBar() {
        ProgressBar progressBar = (ProgressBar) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_customersupport_progressbar"));
        if (progressBar == null) {
            Log.w(TAG, "nm_customersupport_progressbar is not found. nm_customersupport_view.xml is modified?");
            return;
        }

        // Visibility here also gates progress updates: onProgressChanged only writes to a visible
        // bar.
        if (configuration != null && configuration.isUseProgressBar()) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }

        if (configuration != null && configuration.isUseTitleBar()) {
            // Pushes the bar below the title; example: topMargin 0 with a title height of 48
            // pixels gives 48. Freshly inflated params start from the layout each time, so the
            // offset does not pile up.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) progressBar.getLayoutParams();
            params.topMargin += titleTextView.getLayoutParams().height;
            progressBar.setLayoutParams(params);
        }

        // 재생성된 뷰의 visibility를 가진 뷰를 재생성된 뷰에 반영
        if (this.progressBar != null) {
            progressBar.setVisibility(this.progressBar.getVisibility());
            progressBar.setEnabled(this.progressBar.isEnabled());
        }
        this.progressBar = progressBar;
    }

    private void initNotShowToday() {
        // These fields are assigned directly without copying earlier state, unlike the other init
        // methods.
        notShowToday = (RelativeLayout) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_customersupport_not_show_today"));
        if (notShowToday == null) {
            Log.w(TAG, "nm_customersupport_not_show_today is not found. nm_customersupport_view.xml is modified?");
            return;
        }

        if (configuration != null && configuration.isUseNotShowToday()) {
            notShowToday.setVisibility(View.VISIBLE);
        } else {
            notShowToday.setVisibility(View.GONE);
        }

        notShowTodayCheckBox = (CheckBox) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_customersupport_checkbox"));
        if (notShowTodayCheckBox == null) {
            Log.w(TAG, "nm_customersupport_checkbox is not found. nm_customersupport_view.xml is modified?");
            return;
        }
        // Saves a JSON record with a yyyyMMdd "date" in the default locale and the dialog's url,
        // then closes; with an empty url nothing is saved but the dialog still closes.
        notShowTodayCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(url)) {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                    String nowDate = simpleDateFormat.format(new Date());

                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("date", nowDate);
                        jsonObject.put("url", url);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    Log.v(TAG, "User clicked checkbox. save info.\n" + jsonObject);
                    CustomerSupportDataManager.saveTransaction(activity.getApplicationContext(), jsonObject);
                }

                close();
            }
        });

        notShowTodayTextView = (TextView) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_customersupport_textview"));
        if (notShowTodayTextView == null) {
            Log.w(TAG, "nm_customersupport_textview is not found. nm_customersupport_view.xml is modified?");
            return;
        }

        if (resourceContext != null) {
            try {
                String notShowTodayTextViewString = resourceContext.getString(Utils.getStringId(resourceContext, "nm_customersupport_not_show_today"));
                if (!TextUtils.isEmpty(notShowTodayTextViewString)) {
                    notShowTodayTextView.setText(notShowTodayTextViewString);
                }
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }
        // The label runs the same save-and-close path as the checkbox, so tapping either one acts
        // as the choice.
        notShowTodayTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(url)) {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                    String nowDate = simpleDateFormat.format(new Date());

                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("date", nowDate);
                        jsonObject.put("url", url);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    Log.v(TAG, "User clicked checkbox. save info.\n" + jsonObject);
                    CustomerSupportDataManager.saveTransaction(activity.getApplicationContext(), jsonObject);
                }

                close();
            }
        });
    }

    private void checkWindowInsets() {
        // Runs after each page load on API 28 and later and resends the cached cutout data, for a
        // reloaded page that has not yet received it; the do-while(false) acts as a chain of early
        // exits.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            do {
                if (configuration != null && configuration.isUseDim()) {
                    Log.d(TAG, "checkWindowInsets : useDim true");
                    break;
                }

                boolean isFullscreenMode = (systemUiVisibility & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) != 0;
                if (!isFullscreenMode) {
                    Log.d(TAG, "checkWindowInsets : not FullScreenMode");
                    break;
                }

                if (!savedDisplayCutout) {
                    Log.d(TAG, "checkWindowInsets : savedDisplayCutout is null");
                    break;
                }

                // Sends the stored values as they are; nothing is recomputed here.
                callJSCutout();
            } while (false);
        }
    }

    // for webview window insets
    private void setOnApplyWindowInsetsListener() {
        // On API 28 and later, and only for a non-dimmed dialog whose host was LAYOUT_FULLSCREEN,
        // moves layout parts clear of the display cutout, caches the values and sends them to the
        // page. The insets are returned unchanged so normal dispatch continues.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Log.d(TAG, "setOnApplyWindowInsetsListener");
            webView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
                    do {
                        if (configuration != null && configuration.isUseDim()) {
                            Log.d(TAG, "onApplyWindowInsets : useDim true");
                            break;
                        }

                        boolean isFullscreenMode = (systemUiVisibility & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) != 0;
                        if (!isFullscreenMode) {
                            Log.d(TAG, "onApplyWindowInsets : not FullScreenMode");
                            break;
                        }

                        if (windowInsets != null) {
                            DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                            if (displayCutout == null) {
                                Log.d(TAG, "onApplyWindowInsets : displayCutout is null");
                                break;
                            }

                            final int safeTop = displayCutout.getSafeInsetTop();
                            final int safeBottom = displayCutout.getSafeInsetBottom();
                            final int safeLeft = displayCutout.getSafeInsetLeft();
                            final int safeRight = displayCutout.getSafeInsetRight();

                            Log.d(TAG, "safeInsets(original): " + safeLeft + ", "
                                    + safeTop + ", " + safeRight + ", " + safeBottom);

                            // Repeated inset dispatches with equal values leave the layout and
                            // page alone, so layout passes do not resend the same data.
                            if (safeTop == savedSafeInsetTop
                                    && safeBottom == savedSafeInsetBottom
                                    && safeLeft == savedSafeInsetLeft
                                    && safeRight == savedSafeInsetRight) {
                                // 변화가 없으므로 skip
                                Log.d(TAG, "onApplyWindowInsets : not changes safeInsets");
                                break;
                            }

                            FrameLayout safeAreaLayout = (FrameLayout)findViewById(
                                    Utils.getViewId(activity.getApplicationContext(), "nm_customersupport_safe_area")
                            );

                            if (safeAreaLayout != null) {
                                FrameLayout.LayoutParams saftLayoutParams = (FrameLayout.LayoutParams) safeAreaLayout.getLayoutParams();
                                // Only top and bottom are applied to the safe-area container; left
                                // and right are applied to single views below.
                                saftLayoutParams.topMargin = safeTop;
                                saftLayoutParams.bottomMargin = safeBottom;
                                safeAreaLayout.setLayoutParams(saftLayoutParams);
                            }

                            if (closeButton != null) {
                                FrameLayout.LayoutParams closeLayoutParams = (FrameLayout.LayoutParams) closeButton.getLayoutParams();
                                closeLayoutParams.rightMargin = safeRight;
                                closeButton.setLayoutParams(closeLayoutParams);
                            }

                            if (configuration != null && configuration.isUseTitleBar() && titleTextView != null) {
                                LinearLayout.LayoutParams titleLayoutParams = (LinearLayout.LayoutParams) titleTextView.getLayoutParams();
                                // Example: 50 dp at density 2.0 is 100 pixels, and with safeLeft
                                // 88 the title's left margin becomes 188 pixels.
                                titleLayoutParams.leftMargin = Utils.dpToPixel(50, getContext()) + safeLeft;
                                titleLayoutParams.rightMargin = Utils.dpToPixel(50, getContext()) + safeRight;
                                titleTextView.setLayoutParams(titleLayoutParams);
                            }

                            if (configuration != null && configuration.isUseFloatingBackButton() && floatingBackButton != null) {
                                LinearLayout.LayoutParams floatingLayoutParams = (LinearLayout.LayoutParams) floatingBackButton.getLayoutParams();
                                floatingLayoutParams.leftMargin = Utils.dpToPixel(18, getContext()) + safeLeft;
                                floatingBackButton.setLayoutParams(floatingLayoutParams);
                            }

                            if (configuration != null && configuration.isUseNotShowToday() && notShowToday != null) {
                                LinearLayout.LayoutParams todayLayoutParams = (LinearLayout.LayoutParams) notShowToday.getLayoutParams();
                                todayLayoutParams.leftMargin = Utils.dpToPixel(5, getContext()) + safeLeft;
                                notShowToday.setLayoutParams(todayLayoutParams);
                            }

                            if (configuration != null && configuration.isUseControllerBar() && controllerLayout != null) {
                                controllerLayout.setPadding(safeLeft, 0, safeRight, 0);
                            }

                            savedSafeInsetTop = safeTop;
                            savedSafeInsetBottom = safeBottom;
                            savedSafeInsetLeft = safeLeft;
                            savedSafeInsetRight = safeRight;
                            savedDisplayCutout = true;

                            // Fresh list on each change, so cutouts from an earlier orientation do
                            // not linger.
                            savedBoundingRect = new ArrayList<Rect>();

                            List<Rect> rects = displayCutout.getBoundingRects();
                            if (rects != null) {
                                if (rects.size() > 0) {
                                    DisplayMetrics displayMetrics = new DisplayMetrics();
                                    activity.getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);

                                    for (Rect orgRect : rects) {
                                        // Rects fully inside the top or bottom inset are dropped
                                        // because those margins already clear them; example:
                                        // safeTop 80 and a rect with bottom 80 is skipped, while
                                        // in landscape safeTop is 0, the check is off, and a side
                                        // notch is kept.
                                        if (safeTop != 0 && safeTop >= orgRect.bottom) {
                                            Log.d(TAG, "skip top bounding rect");
                                            continue;
                                        }

                                        // Uses the display's real height, system bars included,
                                        // since cutout rects are in full screen coordinates.
                                        if (safeBottom != 0 && displayMetrics.heightPixels - safeBottom <= orgRect.top) {
                                            Log.d(TAG, "skip bottom bounding rect");
                                            continue;
                                        }

                                        savedBoundingRect.add(orgRect);
                                    }
                                }
                            }

                            // Stored so the page can tell which edge the cutout sits on.
                            savedOrientation = activity.getResources().getConfiguration().orientation;

                            callJSCutout();
                        } else {
                            Log.d(TAG, "onApplyWindowInsets : WindowInsets is null");
                        }
                    } while (false);

                    return windowInsets;
                }
            });
        }
    }

    private void callJSCutout() {
        // evaluateJavascript needs KitKat. The first call asks for the type of setCutout; the
        // reply is JSON-encoded, so a defined function arrives as "function" wrapped in quotes.
        // Only then is setCutout called, reading the saved fields at that moment.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && webView != null) {
            webView.evaluateJavascript("typeof setCutout", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    if (TextUtils.isEmpty(s) || !s.equalsIgnoreCase("\"function\"")) {
                        Log.d(TAG, "not defined Cutout function");
                        return;
                    }

                    if (webView != null) {
                        webView.evaluateJavascript("setCutout(" + getJsonString() + ")", null);
                    }
                }
            });
        }
    }

    private int pixelToDp(int pixel) {
        // Divides by the system density and truncates; example: 100 pixels at density 3.0 gives
        // 33.
        return (int) (pixel / Resources.getSystem().getDisplayMetrics().density);
    }

    private String getJsonString() {
        JSONObject root = new JSONObject();
        try {
            // Orientation goes out as a string, such as "1" for portrait or "2" for landscape in
            // the platform's Configuration constants.
            root.put("rotation", String.valueOf(savedOrientation));

            // CSS margin shorthand in top right bottom left order with top and bottom zero;
            // example: left inset 132 pixels at density 2.75 gives "0px 0px 0px 48px". The numbers
            // are dp values labelled px.
            String margin = "0px " + pixelToDp(savedSafeInsetRight)
                    + "px 0px " + pixelToDp(savedSafeInsetLeft) + "px";
            root.put("margin", margin);

            JSONArray jsonArray = new JSONArray();
            if (savedBoundingRect != null && savedBoundingRect.size() > 0) {
                for (Rect rect : savedBoundingRect) {
                    // Each kept cutout rect becomes one "top right bottom left" string in dp, all
                    // labelled px.
                    String area = pixelToDp(rect.top) + "px " + pixelToDp(rect.right)
                            + "px " + pixelToDp(rect.bottom) + "px " + pixelToDp(rect.left) + "px";
                    jsonArray.put(area);
                }
            }

            root.put("area", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String jsonString = root.toString();
        Log.d(TAG, "Cutout JsonString : " + jsonString);

        return jsonString;
    }

    public Context getResourceContext() { return resourceContext; }

    /**
     * Returns true when the URL was handled here and WebView must not load it, and false to let
     * WebView load it normally. Only the deep-link scheme, intent, market and the two prefix
     * schemes are handled; every branch returns, so the loop never reaches its final line by
     * breaking.
     */
    public boolean checkUrlLoading(WebView view, String url)
    {
        Log.v(TAG, "checkUrlLoading : " + url);

        do {
            if (TextUtils.isEmpty(url)) {
                Log.e(TAG, "url is null or empty");
                return false;
            }

            Uri uri = Uri.parse(url);
            if (uri == null) {
                Log.w(TAG, "Uri.parse(url) is null.");
                return false;
            }

            String scheme = uri.getScheme();
            String host = uri.getHost();
            String path = uri.getPath();

            Log.d(TAG, "scheme: " + scheme + ", host: " + host + ", path: " + path);

            // scheme
            if (TextUtils.isEmpty(scheme)) {
                Log.d(TAG, "scheme is null of empty.");
                return false;
            }

            // deeplink
            if (scheme.equalsIgnoreCase(CustomerSupportDeepLinkManager.getScheme()))
            {
                // host
                if (TextUtils.isEmpty(host)) {
                    Log.w(TAG, "host is null or empty");
                    return true;
                }

                if (host.equalsIgnoreCase("nmwebview")) {
                    // path
                    if (TextUtils.isEmpty(path)) {
                        Log.w(TAG, "path is null or empty");
                        return true;
                    }

                    switch (path) {
                        case "/purchase": {
                            String productCode = uri.getQueryParameter("productCode");

                            if (TextUtils.isEmpty(productCode)) {
                                Log.d(TAG, "/purchase productCode is null or empty");
                                break;
                            }

                            // The purchase link carries this dialog's trackingId with the
                            // requested product code.
                            CustomerSupportDeepLinkManager.startDeepLink(CustomerSupportDeepLinkManager.getPurchaseUri(trackingId, productCode));

                            break;
                        }

                        case "/run": {
                            // The query key is lower-case "gamecode", unlike "productCode" above.
                            String gameCode = uri.getQueryParameter("gamecode");
                            Log.d(TAG, "/run gameCode:" + gameCode);

                            if (TextUtils.isEmpty(gameCode)) {
                                Log.d(TAG, "/run gameCode is null or empty");
                                break;
                            }

                            SessionImpl session = SessionImpl.getInstance();
                            String gameInfoUrl = session.getUrl("gameInfoUrl");
                            DialogUtility.showRunorInstallGame(activity, gameInfoUrl, gameCode, 0, null);

                            break;
                        }

                        case "/show": {
                            String showUrl = uri.getQueryParameter("url");
                            Log.d(TAG, "/show url:" + showUrl);

                            if (TextUtils.isEmpty(showUrl)) {
                                Log.d(TAG, "/show url is null or empty");
                                break;
                            }

                            CustomerSupportDeepLinkManager.startDeepLink(Uri.parse(showUrl));

                            break;
                        }

                        case "/paste": {
                            // The clipboard is read before the callback is checked. It reaches the
                            // page only when the clip is non-empty, the callback passes the name
                            // check, and the current page shares a host with this.url, the
                            // dialog's initial URL rather than the url parameter.
                            String callback = uri.getQueryParameter("callback");
                            String clipData = Utils.getClipData(activity);
                            Log.v("clipData", clipData);

                            if (TextUtils.isEmpty(callback)) {
                                Log.d(TAG, "callback is null or empty");
                                break;
                            }

                            if (TextUtils.isEmpty(clipData)) {
                                Log.w(TAG, "clipData is null or empty");
                            } else if (!Utils.isValidJsFunctionName(callback) || !Utils.isSameHost(view.getUrl(), this.url)) {
                                Log.w(TAG, "/paste request not allowed");
                            } else {
                                // 클립보드를 읽어서 callback을 호출한다.
                                view.loadUrl("javascript:" + callback + "(" + JSONObject.quote(clipData) + ")");
                            }

                            break;
                        }

                        case "/reward": {
                            // 리워드 처리
                            if (uiViewListener != null) {
                                uiViewListener.onRewarded();
                            }

                            // 요청된 경우 콜백 호출
                            String callback = uri.getQueryParameter("callback");
                            if (!TextUtils.isEmpty(callback) && Utils.isValidJsFunctionName(callback)) {
                                view.loadUrl("javascript:" + callback + "()");
                            }

                            break;
                        }

                        default: {
                            Log.w(TAG, "undefined path.");
                            break;
                        }
                    }
                } else if (host.equalsIgnoreCase("app.event.manager")) {
                    // Only this host also closes the dialog after launching.
                    CustomerSupportDeepLinkManager.startDeepLink(uri);
                    close();
                } else {
                    // nmwebview, app.event.manager 가 아닌 경우에는 close 를 붙여 deeplink 를 실행한다
                    Uri newUri = CustomerSupportDeepLinkManager.appendClose(url);

                    String callback = CustomerSupport.getInstance().getCallback();
                    if (TextUtils.isEmpty(callback)) {
                        callback = CUSTOMER_SUPPORT_SCHEME;
                    }

                    CustomerSupportDeepLinkManager.startDeepLink(CustomerSupportDeepLinkManager.appendCallback(newUri.toString(), callback));
                }

                return true;
            } else if (scheme.equalsIgnoreCase("intent")) {
                Intent intent = null;
                try {
                    // Adding BROWSABLE and clearing component and selector means the intent
                    // resolves only through intent filters of activities that accept browsable
                    // links.
                    intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                        intent.setSelector(null);
                    }
                    activity.startActivity(intent);
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    if (intent != null) {
                        String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                        if (!TextUtils.isEmpty(fallbackUrl)) {
                            view.loadUrl(fallbackUrl);
                        } else {
                            String packageName = intent.getPackage();
                            if (!TextUtils.isEmpty(packageName)) {
                                Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(MARKET_LINK_URL + packageName));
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
            } else if (scheme.equalsIgnoreCase("market")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }

                return true;
            } else if (url.startsWith(CUSTOMER_SUPPORT_SCHEME)) {
                if (CLICK_HOST.equals(host) && DEEPLINK_PATH.equals(path)) {
                    String deepLink = uri.getQueryParameter("url");
                    if (!TextUtils.isEmpty(deepLink)) {
                        CustomerSupportDeepLinkManager.startDeepLink(Uri.parse(deepLink));
                    } else {
                        Log.e(TAG, "click event: deeplink url is null");
                    }
                }

                return true;
            } else if (url.startsWith(COMMONWEBSHOP_SCHEME)) {
                if (CLICK_HOST.equals(host)) {
                    // Unlike /purchase, productCode is not checked, so a missing value is passed
                    // on as null.
                    String productCode = uri.getQueryParameter("productCode");
                    CustomerSupportDeepLinkManager.startDeepLink(CustomerSupportDeepLinkManager.getPurchaseUri(trackingId, productCode));
                }

                return true;
            }
        } while (false);

        // Ordinary http and https URLs reach here and load in the WebView.
        return false;
    }

    private void setTitleText(String title) {
        if (titleTextView == null) {
            Log.w(TAG, "titleTextView is null");
            return;
        }

        String titleText = "";
        do {
            // The title is blanked when empty, when it contains "://" as a bare address does, or
            // when it is longer than 50 characters; a 50-character title is shown, a 51-character
            // one is not.
            if (TextUtils.isEmpty(title)) {
                break;
            }

            if (title.contains("://")) {
                break;
            }

            if (title.length() > 50) {
                break;
            }

            titleText = title;
        } while (false);

        titleTextView.setText(titleText);
    }

    private class CustomerSupportWebChromeClient extends WebChromeClient{

        /**
         * Non-null while a custom view is showing; onShowCustomView uses it to decline a second
         * request.
         */
        private View customView;
        private CustomViewCallback customViewCallback;

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Returning true means this code must resolve result itself; it is cancelled when the
            // activity is gone, else confirmed by the only button of a non-cancelable dialog.
            Log.w(TAG, "onJsAlert : " + message);

            if (activity == null) {
                Log.w("webview", "this activity is null");
                result.cancel();
                return true;
            }

            if (activity.isFinishing()) {
                Log.w("webview", "this activity is closed");
                result.cancel();
                return true;
            }

            // Label order: platform OK, then the app's string, then the localized string from
            // resourceContext; if a lookup throws, the last label found is kept.
            String confirm = activity.getString(android.R.string.ok);

            try {
                confirm = activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_customersupport_confirm"));

                if (resourceContext != null) {
                    confirm = resourceContext.getString(Utils.getStringId(resourceContext, "nm_customersupport_confirm"));
                }
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }

            new AlertDialog.Builder(activity)
                    .setMessage(message)
                    .setPositiveButton(confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    })
                    .setCancelable(false)
                    .create()
                    .show();

            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            // Same pattern as the alert, with two buttons; since the dialog cannot be cancelled,
            // result is always settled by one of them.
            Log.w(TAG, "onJsConfirm : " + message);

            if (activity == null) {
                Log.w("webview", "this activity is null");
                result.cancel();
                return true;
            }

            if (activity.isFinishing()) {
                Log.w("webview", "this activity is closed");
                result.cancel();
                return true;
            }

            String confirm = activity.getString(android.R.string.ok);

            try {
                confirm = activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_customersupport_confirm"));
                if (resourceContext != null) {
                    confirm = resourceContext.getString(Utils.getStringId(resourceContext, "nm_customersupport_confirm"));
                }
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }

            String cancel = activity.getString(android.R.string.cancel);

            try {
                cancel = activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_customersupport_cancel"));
                if (resourceContext != null) {
                    cancel = resourceContext.getString(Utils.getStringId(resourceContext, "nm_customersupport_cancel"));
                }
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }

            new AlertDialog.Builder(activity)
                    .setMessage(message)
                    .setPositiveButton(confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    })
                    .setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.cancel();
                        }
                    })
                    .setCancelable(false)
                    .create()
                    .show();

            return true;
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // Returning true stops WebView's own console logging, so page console output appears
            // only in this log.
            Log.e("Console Webview", consoleMessage.message() + " -- From line " + consoleMessage.lineNumber() + " of " + consoleMessage.sourceId());
            return true;
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            Log.v(TAG, "onShowFileChooser");
            ValueCallbackForLollipop = filePathCallback;

            if(fileUploader != null){
                fileUploader.openSelectImage();
            }

            return true;
        }

        /**
         * Older WebView versions call these overloads by signature; all store the single-Uri
         * callback and open the same picker, ignoring accept type and capture.
         */
        public void openFileChooser(ValueCallback<Uri> valueCallback)
        {
            Log.v(TAG, "openFileChooser For Android < 3.0");
            ValueCallback = valueCallback;

            if(fileUploader != null){
                fileUploader.openSelectImage();
            }
        }

        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType)
        {
            Log.v(TAG, "openFileChooser For For Android 3.0+");
            ValueCallback = valueCallback;

            if(fileUploader != null){
                fileUploader.openSelectImage();
            }
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture)
        {
            Log.v(TAG, "openFileChooser For For Android 4.1+");
            ValueCallback = valueCallback;

            if(fileUploader != null){
                fileUploader.openSelectImage();
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            do {
                // ProgressBar가 없거나 사용하지 않은 경우 처리하지 않음
                if (progressBar == null || progressBar.getVisibility() != View.VISIBLE) {
                    break;
                }

                progressBar.setProgress(newProgress);
            } while (false);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            Log.d(TAG, "onShowCustomView");

            // A second request while one is showing is declined at once by reporting it hidden.
            if (customView != null && callback != null) {
                callback.onCustomViewHidden();
                return;
            }

            if (fullScreenView != null) {
                fullScreenView.setVisibility(View.VISIBLE);
                fullScreenView.addView(view);
            }

            customView = view;
            customViewCallback = callback;
        }

        @Override
        public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
            // The requested orientation is ignored; the view is shown in the current orientation.
            onShowCustomView(view, callback);
        }

        @Override
        public void onHideCustomView() {
            Log.d(TAG, "onHideCustomView");

            // Without a custom view this is a no-op, so onBackPressed can call it while the
            // container is showing.
            if (customView == null) {
                return;
            }

            if (fullScreenView != null) {
                fullScreenView.setVisibility(View.GONE);
                fullScreenView.removeView(customView);
            }

            if (customViewCallback != null) {
                // Tells WebView the view was removed so it can leave fullscreen playback.
                customViewCallback.onCustomViewHidden();
            }

            customView = null;
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // Reached only below Lollipop, where multiple windows are enabled. The popup WebView
            // is a throwaway: at its first onPageStarted the target URL goes through
            // checkUrlLoading for the opener view, view, and loads there if not handled, then the
            // popup stops, so links open in the dialog's own WebView.
            Log.v(TAG, "onCreateWindow");

            WebView newWebView = new WebView(activity);
            newWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView popupView, String url, Bitmap favicon) {
                    if (view != null) {
                        if (!checkUrlLoading(view, url)) {
                            view.loadUrl(url);
                        }
                    }

                    if (popupView != null) {
                        popupView.stopLoading();
                    }
                }
            });

            if (resultMsg != null) {
                // WebView supplies a WebViewTransport in resultMsg.obj; setting the new view and
                // sending the message completes the window creation it is waiting on.
                WebView.WebViewTransport webViewTransport = (WebView.WebViewTransport)resultMsg.obj;
                if (webViewTransport != null) {
                    webViewTransport.setWebView(newWebView);
                }
                resultMsg.sendToTarget();
            }

            return true;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            Log.v(TAG, "onReceivedTitle. title: " + title);
            // The title is filtered by setTitleText, and onPageFinished sets it again from the
            // view's final title.
            setTitleText(title);
        }
    }

    private class CustomerSupportWebViewClient extends WebViewClient{

        /**
         * Reset on each page start and URL override, set by onReceivedError, and read in
         * onPageFinished to choose between page and error screen.
         */
        private boolean isError = false;

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.v(TAG, "onPageStarted : " + url);

            isError = false;

            // Each navigation resets the progress bar, refreshes history controls and shows the
            // stop button.
            setProgressBar(View.VISIBLE);
            setFloatingBack(view);
            setBackForward(view);
            setStop();

            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.v(TAG, "shouldOverrideUrlLoading : " + url);

            isError = false;

            // The base class's default returns false, so this returns true only when
            // checkUrlLoading handled the URL.
            return checkUrlLoading(view, url) || super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.v(TAG, "onPageFinished : " + url);

            setProgressBar(View.GONE);
            setErrorView(view);
            setFloatingBack(view);
            setBackForward(view);
            setRefresh();

            // Runs after the views are updated so the freshly loaded page gets any cached cutout
            // data.
            checkWindowInsets();

            setTitleText(view.getTitle());

            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.w(TAG, "onReceivedError : " + failingUrl);

            // Only flags the error; the error screen appears at the following onPageFinished.
            isError = true;

            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        /**
         * ProgressBar의 상태를 변경한다
         * @param visibility 변경할 상태(VISIBLE or GONE)
         */
        private void setProgressBar(int visibility) {
            do {
                // ProgressBar가 없거나 사용하지 않은 경우 처리하지 않음
                if (configuration == null || !configuration.isUseProgressBar() || progressBar == null) {
                    break;
                }

                // Progress is zeroed on both show and hide so the next load starts from an empty
                // bar.
                progressBar.setProgress(0);
                progressBar.setVisibility(visibility);
            } while (false);
        }

        /**
         * Floating Back의 상태를 변경한다
         * @param view 뒤로 가기 능력이 있는지 불린 값을 가져올 웹 뷰
         */
        private void setFloatingBack(WebView view) {
            do {
                // Back을 사용하지 않는 경우 처리하지 않음
                if (configuration == null || configuration.isUseControllerBar() || !configuration.isUseFloatingBackButton() || floatingBackButton == null) {
                    break;
                }

                if (view != null && view.canGoBack()) {
                    floatingBackButton.setVisibility(View.VISIBLE);
                } else {
                    floatingBackButton.setVisibility(View.GONE);
                }
            } while (false);
        }

        /**
         * Back Forward 버튼의 상태를 변경한다
         * @param view 뒤로/앞으로 가기 능력이 있는지 불린 값을 가져올 웹 뷰
         */
        private void setBackForward(WebView view) {
            do {
                // 컨트롤러를 사용하지 않는 경우 처리하지 않음
                if (configuration == null || !configuration.isUseControllerBar()) {
                    break;
                }

                // Each button follows the WebView's history only when the configuration enables
                // it; disabled buttons stay disabled.
                if (configuration.getControllerBarConfiguration().isUseBack() && backButton != null) {
                    if (view != null && view.canGoBack()) {
                        backButton.setEnabled(true);
                    } else {
                        backButton.setEnabled(false);
                    }
                }

                if (configuration.getControllerBarConfiguration().isUseForward() && forwardButton != null) {
                    if (view != null && view.canGoForward()) {
                        forwardButton.setEnabled(true);
                    } else {
                        forwardButton.setEnabled(false);
                    }
                }
            } while (false);
        }

        /**
         * Refresh Stop 버튼 상태 변경(VISIBLE, GONE)을 진행한다
         */
        private void setRefresh() {
            do {
                // Refresh를 사용하지 않는경우 처리하지 않음
                if (configuration == null || !configuration.isUseControllerBar() || !configuration.getControllerBarConfiguration().isUseRefresh()) {
                    break;
                }

                if (refreshButton != null && stopButton != null) {
                    refreshButton.setVisibility(View.VISIBLE);
                    stopButton.setVisibility(View.GONE);
                }
            } while (false);
        }

        /**
         * Refresh Stop 버튼 상태 변경(VISIBLE, GONE)을 진행한다
         */
        private void setStop() {
            do {
                // Refresh를 사용하지 않는경우 처리하지 않음
                if (configuration == null || !configuration.isUseControllerBar() || !configuration.getControllerBarConfiguration().isUseRefresh()) {
                    break;
                }

                if (refreshButton != null && stopButton != null) {
                    stopButton.setVisibility(View.VISIBLE);
                    refreshButton.setVisibility(View.GONE);
                }
            } while (false);
        }

        /**
         * 에러 상태에 대한 Visibility를 설정한다.
         * @param view 에러 상태가 된 웹 뷰
         */
        private void setErrorView(WebView view) {
            // All four views must exist or nothing changes. The title is made INVISIBLE, not GONE,
            // so the bar keeps its height while the error screen shows.
            if (view == null) {
                Log.w(TAG, "webView is null");
                return;
            }

            if (errorView == null) {
                Log.w(TAG, "errorView is null");
                return;
            }

            if (titleTextView == null) {
                Log.w(TAG, "titleTextView is null");
                return;
            }

            if (webViewFame == null) {
                Log.w(TAG, "webViewFame is null");
                return;
            }

            if (isError) {
                webViewFame.setVisibility(View.GONE);
                view.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                titleTextView.setVisibility(View.INVISIBLE);
            } else {
                webViewFame.setVisibility(View.VISIBLE);
                view.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
                titleTextView.setVisibility(View.VISIBLE);
            }
        }
    }
}
