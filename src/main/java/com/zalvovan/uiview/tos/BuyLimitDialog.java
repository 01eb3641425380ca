/*
 * Shows a web page inside a dialog, surrounds it with optional native parts (title bar, colored
 * stroke, error panel, controller bar, progress bar, floating back button, a not-show-today row)
 * and turns links with special schemes into native actions. The constructor sets up the window and
 * a default configuration. onCreate builds the WebView, aligns the resource locale, inflates the
 * layout through initViews and loads the first URL. The two inner client classes update the native
 * parts as pages start and finish, and send link navigations through checkUrlLoading, which runs
 * deep-link commands, intent: and market: links and reports outcomes through Listener. initViews
 * can run again on a configuration change, and each init step then carries state over from the
 * views it stored on the previous pass.
 */
package com.zalvovan.uiview.tos;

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
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsResult;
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
 * Holds the WebView, the views found in the current layout and the page state that the two inner
 * client classes read and change directly through the outer instance.
 */
public class BuyLimitDialog extends Dialog {
    private static final String TAG = BuyLimitDialog.class.getName();
    /**
     * Set by onReceivedError and cleared when a page starts or a link is checked. onPageFinished
     * reads it to choose between the page and the error panel, and onReceivedTitle reads it to
     * choose the title.
     */
    private boolean isError = false;
    /**
     * Parent context for the WebView and the full-screen frame, source of resources, and the
     * context from which every external intent and every JS dialog is started.
     */
    private Activity activity;
    /**
     * Loaded once in onCreate; /paste also compares the current page's host against it before
     * passing clipboard text to the page.
     */
    private String buyLimitUrl;
    /**
     * May be null; every call site checks it before use.
     */
    private Listener listener;
    /**
     * Context whose resources follow the locale chosen in modifyResourcesLocale. It is only set
     * there, so it stays null until onCreate has run, and the string lookups in initErrorView and
     * initNotShowToday skip themselves while it is null.
     */
    private Context resourceContext;
    /**
     * Copy of the activity decor view's system UI flags, taken in the constructor and applied to
     * the dialog's own decor view again whenever focus returns.
     */
    private int systemUiVisibility;

    /**
     * Reference
     */
    private BuyLimitViewConfiguration configuration;
    /**
     * View references from the latest initViews pass. When the layout is set again, each init
     * method copies the old view's visibility, enabled state or text onto the newly found view
     * before storing it here, so state set at runtime survives a rebuild.
     */
    private TextView titleTextView;
    private LinearLayout titlebarLayout;
    private ImageButton browserButton;
    private ImageButton shareButton;
    private Button closeButton;
    private ProgressBar progressBar;
    private Button floatingBackButton;
    private View errorView;
    private FrameLayout webViewView;
    private LinearLayout controllerLayout;
    private ImageButton backPressedButton;
    private ImageButton forwardButton;
    private ImageButton refreshButton;
    private ImageButton stopButton;
    private RelativeLayout notShowToday;
    private CheckBox notShowTodayCheckBox;
    private TextView notShowTodayTextView;

    /**
     * Create a new default instance member
     */
    private WebViewClient webViewClient;
    /**
     * Created once in createWebView and kept across layout rebuilds; initWebView moves this same
     * instance into each new container, so history and page state are kept.
     */
    private WebView webView;
    /**
     * Black frame, hidden at first, that receives a page's custom full-screen view; onBackPressed
     * checks its visibility before anything else.
     */
    private FrameLayout fullScreenView;
    private WebChromeClient webChromeClient;

    /**
     * Fixed for the life of this dialog and passed into every /purchase deep link.
     */
    private String trackingId;


    public BuyLimitDialog (Activity activity, String buyLimitUrl, int theme, Listener listener) {
        super(activity, theme);

        Window window = this.getWindow();
        if(window != null) {
            // A window feature must be requested before any content is set; the content is only
            // set later, by initViews during onCreate.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#b3000000")));
            // The window keeps its size when the soft keyboard opens.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        }

        this.activity = activity;
        this.buyLimitUrl = buyLimitUrl;
        this.listener = listener;

        /**
         * Default Configuration
         */
        this.configuration = new BuyLimitViewConfiguration.Builder().build();

        /**
         * 부모 액티비티 윈도우의 System Ui Visibility 를 Dialog에 세팅
         */
        systemUiVisibility = activity.getWindow().getDecorView().getSystemUiVisibility();
        // The dialog has its own window, so its decor view gets the activity's flags here to keep
        // the system bars as they are in the activity.
        if(window != null) {
            window.getDecorView().setSystemUiVisibility(systemUiVisibility);
        }

        // Example: a random UUID such as 123e4567-e89b-12d3-a456-426614174000 becomes
        // 123E4567E89B12D3A456426614174000, that is 32 uppercase hex characters with the dashes
        // removed.
        trackingId = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ENGLISH);

    }

    /**
     * Order matters: createWebView must run before initViews so initWebView has a WebView to
     * attach, and modifyResourcesLocale must run before initViews so resourceContext is ready for
     * the localized strings.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = this.getWindow();
        if(window != null) {
            // Turns on hardware acceleration for the dialog's window, which the WebView draws
            // into.
            window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }

        createWebView();
        modifyResourcesLocale();

        initViews();

        if(webView != null) {
            // Only this first load bypasses shouldOverrideUrlLoading; later link navigations go
            // through checkUrlLoading.
            webView.loadUrl(buyLimitUrl);
        }

    }

    /**
     * Not a Dialog override, so the owner has to call it after a configuration change. It sets the
     * layout again and re-runs every init step, which re-attaches the same WebView and full-screen
     * frame and carries view state over, but the locale step is not repeated.
     */
    public void onConfigurationChanged() {
        initViews();
    }

    /**
     * Dialog has no resume callback, so the owner must forward its own; this resumes the WebView
     * after onPause.
     */
    public void onResume() {
        // WebView.onResume and WebView.onPause exist from Honeycomb on, hence the version check.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if(webView != null) {
                webView.onResume();
            }
        }
    }

    /**
     * Counterpart of onResume: pauses the WebView while the owner is paused.
     */
    public void onPause() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if(webView != null) {
                webView.onPause();
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Applies the constructor's copy of the flags each time focus returns, so they stay in
        // effect after other windows have come and gone.
        if(hasFocus) {
            Window window = this.getWindow();
            if(window != null) {
                View decorView = window.getDecorView();
                if(decorView != null) {
                    decorView.setSystemUiVisibility(systemUiVisibility);
                }
            }
        }
    }

    /**
     * Back is handled in three tiers: first close a page's full-screen view, then step back in web
     * history, and only when neither applies does Dialog's default handling close the dialog.
     */
    @Override
    public void onBackPressed() {
        /**
         * FullScreenView가 보이고 있으면 Native에서 Visibility를 내린다.
         */
        if(fullScreenView != null && fullScreenView.getVisibility() == View.VISIBLE) {
            if(webChromeClient != null) {
                // Goes through the client's own hide path, which removes the view, hides the frame
                // and notifies the WebView.
                webChromeClient.onHideCustomView();
            }
        }
        // 뒤로 가기
        else if(webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            Log.d(TAG, "View closed");
            super.onBackPressed();
        }
    }

    /**
     * Builds the WebView and the full-screen frame once; neither is placed in the layout here,
     * initWebView does that on each pass.
     */
    private void createWebView() {
        webView = new WebView(activity);

        // WebView layout parameter 설정
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(params);

        // WebView 설정
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);                            // javascript 허용
        settings.setPluginState(WebSettings.PluginState.ON);            // 플러그인 허용
        // Together with multiple-window support on older releases, this lets window.open calls
        // reach onCreateWindow in BuyLimitWebChromeClient.
        settings.setJavaScriptCanOpenWindowsAutomatically(true);        // 자바스크립트로 윈도우를 여는 것을 허용.
        // On Lollipop and later multiple windows are turned off, so onCreateWindow is only used on
        // older releases.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            settings.setSupportMultipleWindows(true);                       // 다중 윈도우 허용.
        } else {
            settings.setSupportMultipleWindows(false);
        }

        // Fixes text zoom at 100 percent, so the system font-size setting does not scale the page
        // text.
        settings.setTextZoom(100);

        // user agent
        String commonWebViewVersion = TosDataManager.getCommonWebViewVersion(activity.getApplicationContext());
        // Keeps the default agent and appends two product tokens. Example: a default agent
        // "Mozilla/5.0 ..." and a version value 3.1 give "Mozilla/5.0 ... CommonWebView/3.1
        // TermsOfService/..." with the second token's fixed value.
        String userAgent = settings.getUserAgentString() + " CommonWebView/" + commonWebViewVersion + " TermsOfService/2.2.0.4200.5";
        Log.i(TAG, "UserAgent: " + userAgent);
        settings.setUserAgentString(userAgent);
        // DOM storage is off by default in WebView; pages shown here get it.
        settings.setDomStorageEnabled(true);

        // Scrollbar 디자인 오버레이
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        // webview client
        webViewClient = new BuyLimitWebViewClient();
        webChromeClient = new BuyLimitWebChromeClient();

        // Both clients are inner classes, so they act on this dialog's fields directly rather than
        // through callbacks.
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);

        // 전체화면으로 보여질 FullScreen View
        fullScreenView = new FrameLayout(activity);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        fullScreenView.setLayoutParams(layoutParams);
        fullScreenView.setBackgroundColor(Color.BLACK);
        // Stays hidden until onShowCustomView puts a page's custom view into it.
        fullScreenView.setVisibility(View.GONE);
    }

    /**
     * Makes the activity's resources follow Locale.getDefault() and keeps a context that resolves
     * strings in that locale.
     */
    private void modifyResourcesLocale() {
        Locale locale = Locale.getDefault();

        // On either early return resourceContext stays null, so the error and not-show-today texts
        // keep the layout's own strings.
        if(locale == null) {
            Log.w(TAG, "Locale.getDefault() is null");
            return;
        }

        Configuration resConfig = activity.getApplicationContext().getResources().getConfiguration();

        if(resConfig == null) {
            Log.w(TAG, "android.content.res.Configuration is null");
            return;
        }

        Locale resLocale = null;
        // From Nougat on the configuration holds a locale list and its first entry is the primary
        // locale; an empty list leaves resLocale null.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList resLocaleList = resConfig.getLocales();

            if(resLocaleList.size() > 0) {
                resLocale = resLocaleList.get(0);
            }

        } else {
            resLocale = resConfig.locale;
        }

        // Locales are compared by their toString forms: a default of ko_KR against resources in
        // en_US differ and trigger the update, while ko_KR against ko_KR leaves the resources
        // untouched.
        String resLocaleString = resLocale == null ? "" : resLocale.toString();
        Log.d(TAG, "Locale.getDefault(): " + locale.toString() + ", Configuration.locale: " + resLocaleString);

        // getDefault() 와 다를 경우 변경
        if(!locale.toString().equals(resLocaleString)) {
            Log.d(TAG, "Set Default Locale.");

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The configuration object came from the application context's resources; it is
                // changed in place and then pushed into the activity base context's resources
                // below.
                resConfig.setLocales(new LocaleList(locale));
            } else {
                resConfig.locale = locale;
            }

            // Applies the changed configuration together with the activity's current display
            // metrics.
            activity.getBaseContext().getResources().updateConfiguration(resConfig, activity.getResources().getDisplayMetrics());
        }

        // 바뀐 Context Resources 에서 값을 얻어와야 한다
        resourceContext = activity.getBaseContext();

        // API 계산하여 변경된 컨텍스트 가져오기
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            // From API 25 on, a context built from the changed configuration replaces the base
            // context, so string lookups through resourceContext use resConfig's locale directly.
            resourceContext = activity.getBaseContext().createConfigurationContext(resConfig);
        }
    }

    /**
     * Picks the layout by the dim flag, then binds each part. Every step finds its views by
     * resource name through Utils and logs and skips when a view is absent, so a layout may leave
     * parts out.
     */
    private void initViews() {
        if(this.configuration != null && this.configuration.isUseDim()) {
            this.setContentView(Utils.getResourceId(activity.getApplicationContext(), "layout", "nm_tos_buy_limit_dimmed"));
        } else {
            this.setContentView(Utils.getResourceId(activity.getApplicationContext(), "layout", "nm_tos_buy_limit"));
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

    /**
     * Stores the button directly, with no state carried over from a previous pass.
     */
    private void initCloseButton() {
        this.closeButton = (Button) findViewById(Utils.getResourceId(activity.getApplicationContext(), "id", "nm_tos_close"));
        if(this.closeButton == null) {
            Log.w(TAG, "nm_tos_close is not found.");
        } else {
            this.closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(webView != null) {
                        webView.loadUrl("about:blank");
                    }

                    Log.d(TAG, "View closed");
                    // Calls Dialog's own onBackPressed and skips this class's override, so the
                    // button closes the dialog at once even with web history or a full-screen view
                    // open; the page is first replaced with about:blank.
                    BuyLimitDialog.super.onBackPressed();
                }
            });
        }
    }

    /**
     * Visibility comes from the title-bar flag, except that on a rebuild the previous bar's
     * visibility wins; the previous title text is also copied so the title shown before the
     * rebuild is kept.
     */
    private void initTitleBar() {
        LinearLayout titlebarLayout = (LinearLayout) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_tos_titlebar"));
        if(titlebarLayout == null) {
            Log.w(TAG, "nm_tos_titlebar is not found.");
            return;
        }

        // If the title view is missing the method returns before storing either view, so both
        // title-bar fields keep their earlier values.
        TextView titleTextView = (TextView) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_tos_title"));
        if(titleTextView == null) {
            Log.w(TAG, "nm_tos_title is not found.");

            return;
        }

        // Native에서 추가한 View
        if(this.configuration != null && this.configuration.isUseTitleBar()) {
            titlebarLayout.setVisibility(View.VISIBLE);
        } else {
            titlebarLayout.setVisibility(View.GONE);
        }

        // Layout에서 추가한 View
        if(this.titlebarLayout != null) {
            titlebarLayout.setVisibility(this.titlebarLayout.getVisibility());
        }

        this.titlebarLayout = titlebarLayout;

        // Layout에서 추가한 View
        if(this.titleTextView != null) {
            titleTextView.setText(this.titleTextView.getText());
        }

        this.titleTextView = titleTextView;
    }

    /**
     * A null or empty configured color falls back to the fixed default; a string Color.parseColor
     * cannot read falls back the same way through the catch blocks.
     */
    private void initStroke() {
        // Stroke 색상
        String strokeColor = this.configuration == null ? null : this.configuration.getStrokeColor();
        if(TextUtils.isEmpty(strokeColor)) {
            strokeColor = "#FFCC00";
        }

        View strokeView = findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_tos_title_stroke_view"));
        if(strokeView == null) {
            Log.w(TAG, "nm_tos_stroke_view is not found.");
        } else {
            try {
                // NumberFormatException (for example from "#GG0000") is a subclass of
                // IllegalArgumentException and is caught first; both catches apply the same
                // default color.
                int color = Color.parseColor(strokeColor);
                strokeView.setBackgroundColor(color);
            } catch (NumberFormatException e) {
                int color = Color.parseColor("#FFCC00"); //default color
                strokeView.setBackgroundColor(color);
            } catch (IllegalArgumentException e) {
                int color = Color.parseColor("#FFCC00"); //default color
                strokeView.setBackgroundColor(color);
            }

            // The outer stroke is only touched when the dim flag is set; its border is redrawn in
            // the same color, 6.0 dp converted by Utils.dpToPixel.
            if(this.configuration != null && this.configuration.isUseDim()) {
                View dimmedStrokeView = findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_tos_dimmed_stroke_view"));
                if(dimmedStrokeView == null) {
                    Log.w(TAG, "nm_tos_dimmed_stroke_view is not found.");
                } else {
                    int strokeSize = Utils.dpToPixel(6.0f, this.getContext());
                    // The cast requires the layout to give this view a GradientDrawable
                    // background.
                    GradientDrawable gradientDrawable = (GradientDrawable) dimmedStrokeView.getBackground();
                    if(gradientDrawable != null) {
                        try {
                            int color = Color.parseColor(strokeColor);
                            gradientDrawable.setStroke(strokeSize, color);
                        } catch (NumberFormatException e) {
                            int color = Color.parseColor("#FFCC00");
                            gradientDrawable.setStroke(strokeSize, color);
                        } catch (IllegalArgumentException e) {
                            int color = Color.parseColor("#FFCC00");
                            gradientDrawable.setStroke(strokeSize, color);
                        }
                    }
                }
            }
        }
    }

    /**
     * Fills the panel's message from localized resources, makes a tap reload the page, and carries
     * over the previous panel's state.
     */
    private void initErrorView() {
        View errorView = findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_tos_error_layout"));
        if(errorView == null) {
            Log.w(TAG, "nm_tos_error_layout is not found.");
            return;
        }

        // The message goes into the panel's second child when that child is a TextView; with fewer
        // than two children the layout's own text stays.
        if(((ViewGroup) errorView).getChildCount() >= 2) {
            View errorTextView = ((ViewGroup) errorView).getChildAt(1);
            if (errorTextView != null && errorTextView instanceof TextView) {
                if (this.resourceContext != null) {
                    try {
                        // Resolved through resourceContext so it follows the locale set in
                        // modifyResourcesLocale; a missing resource is caught and the layout text
                        // is kept.
                        String errorMessage = this.resourceContext.getString(Utils.getStringId(this.resourceContext, "nm_uiview_network_error"));

                        if (!TextUtils.isEmpty(errorMessage)) {
                            ((TextView) errorTextView).setText(errorMessage);
                        }
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // A tap reloads the page; onPageStarted then clears isError and onPageFinished decides
        // again whether the panel is shown.
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v(TAG, "errorView click");

                if(webView != null) {
                    webView.reload();
                }
            }
        });

        // On a rebuild the new panel takes the old one's visibility and enabled state, so a page
        // in error still shows the panel after the layout changes.
        if(this.errorView != null) {
            errorView.setVisibility(this.errorView.getVisibility());
            errorView.setEnabled(this.errorView.isEnabled());
        }

        this.errorView = errorView;
    }

    private void initWebView() {
        FrameLayout webViewView = (FrameLayout) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_tos_webview"));
        if(webViewView == null) {
            Log.w(TAG, "nm_tos_webview is not found.");
            return;
        }

        // A view can have only one parent and addView throws if it already has one, so the WebView
        // is detached from the previous container first; the cast expects that container to be a
        // FrameLayout.
        if(this.webView != null) {
            if(this.webView.getParent() != null) {
                FrameLayout frameLayout = (FrameLayout) this.webView.getParent();
                frameLayout.removeView(this.webView);
            }

            // Index 0 places the WebView beneath any other children of the container.
            webViewView.addView(this.webView, 0);
        }

        /**
         * FullScreen Viewer를 추가하기 위해 nm_tos_frame FrameLayout 가져옴
         * 해당 FrameLayout 에 fullScreenViewer FrameLayout 추가
         */
        FrameLayout frameLayout = (FrameLayout) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_tos_frame"));
        // Without this frame the method returns before webViewView is stored, and the full-screen
        // frame is not attached.
        if(frameLayout == null) {
            Log.w(TAG, "nm_tos_frame is not found.");
            return;
        }

        if(fullScreenView != null) {
            if(fullScreenView.getParent() != null) {
                FrameLayout parentFrameLayout = (FrameLayout) fullScreenView.getParent();
                parentFrameLayout.removeView(fullScreenView);
            }

            // Added last, so when visible the full-screen frame lies over the frame's other
            // children.
            frameLayout.addView(fullScreenView);
        }

        // The new container takes the old one's visibility and enabled state, which setErrorView
        // may have changed.
        if(this.webViewView != null) {
            webViewView.setVisibility(this.webViewView.getVisibility());
            webViewView.setEnabled(this.webViewView.isEnabled());
        }
        this.webViewView = webViewView;

    }

    /**
     * Wires the floating back button to web history, adjusts its margin for the not-show-today row
     * and sets its first visibility.
     */
    private void initFloatingBack() {
        Button floatingBackButton = (Button) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_tos_floating_back"));
        if(floatingBackButton == null) {
            Log.w(TAG, "floatingBackButton is not found.");
        } else {
            floatingBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d(TAG, "User Click : floatingBackButton");

                    if(webView != null && webView.canGoBack()) {
                        webView.goBack();
                    }
                }
            });

            // In the undimmed layout with the not-show-today row shown, the button gets a bottom
            // margin of 16 pixels; the cast requires its layout params to be
            // LinearLayout.LayoutParams.
            if(this.configuration != null && !this.configuration.isUseDim() && this.configuration.isUseNotShowToday()) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) floatingBackButton.getLayoutParams();
                params.bottomMargin = 16;
                floatingBackButton.setLayoutParams(params);
            }

            // Native 따라서 처리
            if(this.configuration != null && this.configuration.isUseFloatingBackButton()) {
                if(this.webView != null && this.webView.canGoBack()) {
                    floatingBackButton.setVisibility(View.VISIBLE);
                } else {
                    floatingBackButton.setVisibility(View.GONE);
                }
            }

            // Layout에서 추가한 View
            if(this.floatingBackButton != null) {
                floatingBackButton.setVisibility(this.floatingBackButton.getVisibility());
                floatingBackButton.setEnabled(this.floatingBackButton.isEnabled());
            }

            this.floatingBackButton = floatingBackButton;

        }
    }

    /**
     * Binds the six controller buttons in order. A missing view returns at once, so later buttons
     * get no listener, the configuration step is skipped and none of the controller fields are
     * updated.
     */
    private void initController() {
        LinearLayout controllerLayout = (LinearLayout) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_tos_controller"));
        if(controllerLayout == null) {
            Log.w(TAG, "nm_tos_controller is not found.");
            return;
        }

        ImageButton backPressedButton = (ImageButton) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_tos_backpressed"));
        if(backPressedButton == null) {
            Log.w(TAG, "nm_tos_backpressed is not found.");
            return;
        }
        backPressedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "User Click : backPressedButton");

                if(webView != null && webView.canGoBack()) {
                    webView.goBack();
                }
            }
        });

        ImageButton forwardButton = (ImageButton) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_tos_forward"));
        if(forwardButton == null) {
            Log.w(TAG, "nm_tos_forward is not found.");
            return;
        }
        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "User Click : forwardButton");

                if(webView != null && webView.canGoForward()) {
                    webView.goForward();
                }
            }
        });

        ImageButton refreshButton = (ImageButton) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_tos_refresh"));
        if(refreshButton == null) {
            Log.w(TAG, "nm_tos_refresh is not found.");
            return;
        }
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "User Click : refreshButton");

                if(webView != null) {
                    webView.reload();

                    // Swaps the buttons through the fields rather than the locals, so the click
                    // acts on whatever views the latest initViews stored.
                    if(BuyLimitDialog.this.refreshButton != null) {
                        BuyLimitDialog.this.refreshButton.setVisibility(View.GONE);
                    }

                    if(BuyLimitDialog.this.stopButton != null) {
                        BuyLimitDialog.this.stopButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        ImageButton stopButton = (ImageButton) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_tos_stop"));
        if(stopButton == null) {
            Log.w(TAG, "nm_tos_stop is not found.");
            return;
        }
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "User Click : stopButton");

                if(webView != null) {
                    webView.stopLoading();

                    if(BuyLimitDialog.this.stopButton != null) {
                        BuyLimitDialog.this.stopButton.setVisibility(View.GONE);
                    }

                    if(BuyLimitDialog.this.refreshButton != null) {
                        BuyLimitDialog.this.refreshButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        ImageButton browserButton = (ImageButton) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_tos_browser"));
        if(browserButton == null) {
            Log.w(TAG, "nm_tos_browser is not found.");
            return;
        }
        browserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "User Click : browserButton");

                if(webView != null) {
                    // Opens the page currently shown, not buyLimitUrl, in an app that handles
                    // ACTION_VIEW for it; with no such app the exception is logged and nothing
                    // else happens.
                    String currentUrl = webView.getUrl();

                    if(!TextUtils.isEmpty(currentUrl)) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(currentUrl));
                            activity.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        ImageButton shareButton = (ImageButton) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_tos_share"));
        if(shareButton == null) {
            Log.w(TAG, "nm_tos_share is not found.");
            return;
        }
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "User Click : shareButton");

                if(webView != null) {
                    String currentUrl = webView.getUrl();

                    if(!TextUtils.isEmpty(currentUrl)) {
                        try {
                            // Sends the current URL as plain text to an app that handles
                            // ACTION_SEND; with none, the exception is only logged.
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.putExtra(Intent.EXTRA_TEXT, currentUrl);
                            intent.setType("text/plain");
                            activity.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        if (this.configuration != null && this.configuration.isUseControllerBar()) {
            controllerLayout.setVisibility(View.VISIBLE);

            // Each button's enabled state comes from its own flag in the controller-bar
            // configuration; back and forward are refined later by setBackForward as history
            // changes.
            if (this.configuration.getControllerBarConfiguration().isUseBack()) {
                backPressedButton.setEnabled(true);
            } else {
                backPressedButton.setEnabled(false);
            }

            if (this.configuration.getControllerBarConfiguration().isUseForward()) {
                forwardButton.setEnabled(true);
            } else {
                forwardButton.setEnabled(false);
            }

            // 초기에 웹뷰 시작할 때는, 항상 중지 버튼을 보여준다.
            if(this.configuration.getControllerBarConfiguration().isUseRefresh()) {
                stopButton.setVisibility(View.VISIBLE);
                refreshButton.setVisibility(View.GONE);
                stopButton.setEnabled(true);
                refreshButton.setEnabled(true);
            } else {
                stopButton.setVisibility(View.VISIBLE);
                refreshButton.setVisibility(View.GONE);
                stopButton.setEnabled(false);
                refreshButton.setEnabled(false);
            }

            if (this.configuration.getControllerBarConfiguration().isUseBrowser()) {
                browserButton.setEnabled(true);
            } else {
                browserButton.setEnabled(false);
            }

            if (this.configuration.getControllerBarConfiguration().isUseShare()) {
                shareButton.setEnabled(true);
            } else {
                shareButton.setEnabled(false);
            }
        } else {
            controllerLayout.setVisibility(View.GONE);
        }

        // Layout 에서 추가한 View
        if(this.controllerLayout != null) {
            controllerLayout.setVisibility(this.controllerLayout.getVisibility());
            controllerLayout.setEnabled(this.controllerLayout.isEnabled());
        }
        this.controllerLayout = controllerLayout;

        if(this.backPressedButton != null) {
            backPressedButton.setVisibility(this.backPressedButton.getVisibility());
            backPressedButton.setEnabled(this.backPressedButton.isEnabled());
        }
        this.backPressedButton = backPressedButton;

        if(this.forwardButton != null) {
            forwardButton.setVisibility(this.forwardButton.getVisibility());
            forwardButton.setEnabled(this.forwardButton.isEnabled());
        }
        this.forwardButton = forwardButton;

        if(this.refreshButton != null) {
            refreshButton.setVisibility(this.refreshButton.getVisibility());
            refreshButton.setEnabled(this.refreshButton.isEnabled());
        }
        this.refreshButton = refreshButton;

        if(this.stopButton != null) {
            stopButton.setVisibility(this.stopButton.getVisibility());
            stopButton.setEnabled(this.stopButton.isEnabled());
        }
        this.stopButton = stopButton;

        if(this.browserButton != null) {
            browserButton.setVisibility(this.browserButton.getVisibility());
            browserButton.setEnabled(this.browserButton.isEnabled());
        }
        this.browserButton = browserButton;

        if(this.shareButton != null) {
            shareButton.setVisibility(this.shareButton.getVisibility());
            shareButton.setEnabled(this.shareButton.isEnabled());
        }
        this.shareButton = shareButton;

    }

    /**
     * Shows or hides the bar by the progress flag at first; setProgressBar then shows it on page
     * start and hides it on page finish.
     */
    private void initProgressBar() {
        ProgressBar progressBar = (ProgressBar) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_tos_progressbar"));
        if(progressBar == null) {
            Log.w(TAG, "nm_tos_progressbar is not found.");
            return;
        }

        // Native 에서 추가한 View
        if(this.configuration != null && this.configuration.isUseProgressBar()) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }

        // Layout에서 추가한 View
        if(this.progressBar != null) {
            progressBar.setVisibility(this.progressBar.getVisibility());
            progressBar.setEnabled(this.progressBar.isEnabled());
        }
        this.progressBar = progressBar;
    }

    private void initNotShowToday() {
        // Unlike the other steps this one writes each field before checking it, so a missing view
        // leaves that field null, and nothing is copied from the previous pass.
        this.notShowToday = (RelativeLayout) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_tos_not_show_today"));
        if(this.notShowToday == null) {
            Log.w(TAG, "nm_tos_not_show_today is not found.");
            return;
        }

        // Native 에서 추가한 View
        if(this.configuration != null && this.configuration.isUseNotShowToday()) {
            this.notShowToday.setVisibility(View.VISIBLE);
        } else {
            this.notShowToday.setVisibility(View.GONE);
        }

        this.notShowTodayCheckBox = (CheckBox) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_tos_checkbox"));
        if(this.notShowTodayCheckBox == null) {
            Log.w(TAG, "nm_tos_checkbox is not found.");
            return;
        }

        this.notShowTodayTextView = (TextView) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_tos_textview"));
        if(this.notShowTodayTextView == null) {
            Log.w(TAG, "nm_tos_textview is not found.");

            return;
        }

        if(this.resourceContext != null) {
            try {
                // The label is read through resourceContext, so it follows the adjusted locale; a
                // missing resource keeps the layout's text.
                String title = this.resourceContext.getString(Utils.getStringId(this.resourceContext, "nm_tos_not_show_today"));
                if (!TextUtils.isEmpty(title)) {
                    this.notShowTodayTextView.setText(title);
                }
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called after each page finishes. It changes nothing when the container, the WebView, the
     * error panel or the title view is missing; otherwise isError decides whether the page or the
     * panel is shown.
     */
    private void setErrorView(WebView webView) {
        if(this.webViewView == null) {
            Log.w(TAG, "webViewView is null");
            return;
        }

        if(webView == null) {
            Log.w(TAG, "webView is null");
            return;
        }

        if(this.errorView == null) {
            Log.w(TAG, "errorView is null");
            return;
        }

        if(this.titleTextView == null) {
            Log.w(TAG, "titleTextView is null");
            return;
        }

        if(this.isError) {
            webViewView.setVisibility(View.GONE);
            webView.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);

        } else {
            webViewView.setVisibility(View.VISIBLE);
            webView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
        }

    }

    /**
     * Returns true when the URL was handled natively and the WebView must not load it, and false
     * to let the WebView load it normally. It also receives the URLs of new windows from
     * onCreateWindow.
     */
    public boolean checkUrlLoading(WebView view, String url) {
        Log.v(TAG, "checkUrlLoading : " + url);

        if(TextUtils.isEmpty(url)) {
            Log.w(TAG, "url is null or empty.");
            return false;
        } else {
            Uri uri = Uri.parse(url);

            if(uri == null) {
                Log.w(TAG, "Uri.parse(url) is null.");
                return false;
            } else {
                String scheme = uri.getScheme();
                String host = uri.getHost();
                String path = uri.getPath();        // case Sensitive

                Log.d(TAG,"scheme: " + scheme + ", host: " + host + ", path: " + path);

                // A URL without a scheme is left to the WebView.
                if(TextUtils.isEmpty(scheme)) {
                    Log.d(TAG, "scheme is null of empty.");
                    return false;
                } else if(scheme.equalsIgnoreCase(TosDeepLinkManager.getScheme())) {
                    // Reached for the library's deep-link scheme, compared ignoring case. Every
                    // path in this branch returns true, so such URLs are never loaded as pages; an
                    // empty host is consumed with no action.
                    if(TextUtils.isEmpty(host)) {
                        Log.w(TAG, "host is null or empty");
                        return true;
                    } else if(host.equalsIgnoreCase("nmwebview")) {
                        // Host nmwebview carries its command in the path; an empty path is
                        // consumed with no action.
                        if(TextUtils.isEmpty(path)) {
                            Log.w(TAG, "path is null or empty");
                            return true;
                        } else {

                            // Paths match case-sensitively and unknown ones are logged yet still
                            // consumed. Example: <scheme>://nmwebview/buylimit?level=2&expire=3600
                            // calls onReceived(2, 3600), then onClosed, then dismisses the dialog.
                            switch (path) {
                                case "/show":
                                    // Forwards the url parameter, parsed as a Uri, to
                                    // TosDeepLinkManager.startDeepLink; the dialog stays open.
                                    String loadUrl = uri.getQueryParameter("url");
                                    Log.d(TAG, "/show url:" + loadUrl);
                                    if (TextUtils.isEmpty(loadUrl)) {
                                        Log.d(TAG, "/show url is null or empty");
                                        return true;
                                    }

                                    TosDeepLinkManager.startDeepLink(Uri.parse(loadUrl));

                                    break;
                                case "/run":
                                    // Needs gamecode; the game-info URL comes from the session's
                                    // gameInfoUrl entry, and DialogUtility shows its
                                    // run-or-install prompt over the activity.
                                    String gameCode = uri.getQueryParameter("gamecode");
                                    Log.d(TAG, "/run gameCode:" + gameCode);
                                    if (TextUtils.isEmpty(gameCode)) {
                                        Log.d(TAG, "/run gameCode is null or empty");
                                        return true;
                                    }

                                    String gameInfoUrl = SessionImpl.getInstance().getUrl("gameInfoUrl");

                                    DialogUtility.showRunorInstallGame(activity, gameInfoUrl, gameCode, 0, null);

                                    break;
                                case "/purchase":

                                    // Builds the purchase deep link from this dialog's trackingId
                                    // and the productCode parameter.
                                    String productCode = uri.getQueryParameter("productCode");
                                    if (TextUtils.isEmpty(productCode)) {
                                        Log.d(TAG, "/purchase productCode is null or empty");
                                        return true;
                                    }

                                    Uri purchaseUri = TosDeepLinkManager.getPurchaseUri(trackingId, productCode);
                                    TosDeepLinkManager.startDeepLink(purchaseUri);

                                    break;
                                case "/reward":
                                    // Notifies the listener first; then, if the callback name
                                    // passes Utils.isValidJsFunctionName, runs it with no
                                    // arguments, so callback=done runs javascript:done() in the
                                    // page.
                                    if(listener != null) {
                                        listener.onRewarded();
                                    }

                                    String rewardJsFunctionName = uri.getQueryParameter("callback");
                                    if(!TextUtils.isEmpty(rewardJsFunctionName) && Utils.isValidJsFunctionName(rewardJsFunctionName)) {
                                        view.loadUrl("javascript:" + rewardJsFunctionName + "()");
                                    }

                                    break;
                                case "/paste":
                                    // Sends clipboard text only when a callback name and clip text
                                    // are both present, the name is valid, and Utils.isSameHost
                                    // accepts the current page against buyLimitUrl.
                                    // JSONObject.quote wraps the text in double quotes and escapes
                                    // it, so a"b arrives as the single string argument "a\"b".
                                    String pasteJsFunctionName = uri.getQueryParameter("callback");
                                    String clipData = Utils.getClipData(activity);
                                    Log.v("clipData", clipData);
                                    if(TextUtils.isEmpty(pasteJsFunctionName) || TextUtils.isEmpty(clipData)) {
                                        Log.w(TAG, "clipData is null or empty");
                                    } else if(!Utils.isValidJsFunctionName(pasteJsFunctionName) || !Utils.isSameHost(view.getUrl(), buyLimitUrl)) {
                                        Log.w(TAG, "/paste request not allowed");
                                    } else {
                                        // 클립보드 내용은 JS 문자열 리터럴로 이스케이프하여 전달한다
                                        view.loadUrl("javascript:" + pasteJsFunctionName + "(" + JSONObject.quote(clipData) + ")");
                                    }

                                    break;
                                case "/buylimit":
                                    // An empty level reports a platform log with a fixed code and
                                    // consumes the URL.
                                    String levelStr = uri.getQueryParameter("level");
                                    String expireTimeSecondsStr = uri.getQueryParameter("expire");

                                    if(TextUtils.isEmpty(levelStr)) {
                                        Log.d(TAG, "/buylimit level is null or empty");

                                        if(listener != null) {
                                            listener.onReportPlatformLog("[BUYLIMIT] DeepLink /buylimit level null or empty", -5104005);
                                        }

                                        return true;
                                    }

                                    try {
                                        // Both values must parse, and a missing expire makes
                                        // Long.parseLong throw NumberFormatException too. On
                                        // failure the exception goes to onReportHandledException
                                        // and the dialog stays open; on success onReceived and
                                        // onClosed fire before dismiss.
                                        int level = Integer.parseInt(levelStr);
                                        long expire = Long.parseLong(expireTimeSecondsStr);
                                        if(listener != null) {
                                            listener.onReceived(level, expire);
                                            listener.onClosed();
                                        }

                                        dismiss();

                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                        if(listener != null) {
                                            listener.onReportHandledException(e);
                                        }
                                    }

                                    break;
                                case "/sendlog":
                                    // Parses two integer ids and the logDes JSON, converts it with
                                    // Utils.toMap and passes all three to TosLog.send; on any of
                                    // the three caught exceptions the listener is told and nothing
                                    // is sent.
                                    String logId = uri.getQueryParameter("logId");
                                    String logDetailId = uri.getQueryParameter("logDetailId");

                                    String logDes = uri.getQueryParameter("logDes");
                                    try {
                                        int iLogId = Integer.parseInt(logId);
                                        int iLogDetailId = Integer.parseInt(logDetailId);

                                        Map<String, Object> data = Utils.toMap(new JSONObject(logDes));

                                        TosLog.send(iLogId, iLogDetailId, data);
                                    } catch (NumberFormatException e) {
                                        if(listener != null) {
                                            listener.onReportHandledException(e);
                                        }
                                    } catch (JSONException e) {
                                        if(listener != null) {
                                            listener.onReportHandledException(e);
                                        }
                                    } catch (NullPointerException e) {
                                        if(listener != null) {
                                            listener.onReportHandledException(e);
                                        }
                                    }

                                    break;
                                default:
                                    Log.w(TAG, "undefined path.");
                                    break;
                            }
                        }

                        return true;
                    } else if(host.equalsIgnoreCase("app.event.manager")) {
                        // Hands the whole URL to startDeepLink, then tells the listener the dialog
                        // closed and dismisses it.
                        TosDeepLinkManager.startDeepLink(uri);

                        if(listener != null) {
                            listener.onClosed();
                        }

                        dismiss();

                    } else {
                        /**
                         * 그 외 host 는 App Scheme Close 와 callback 을 붙여 실행한다
                         */
                        Uri closeUri = TosDeepLinkManager.appendClose(url);

                        // Any other host is passed on after appendClose and appendCallback, using
                        // the callback registered with TermsOfService or termsofservice when none
                        // is set; the dialog stays open.
                        String callback = TermsOfService.getInstance().getCallback();
                        TosDeepLinkManager.startDeepLink(TosDeepLinkManager.appendCallback(closeUri.toString(), TextUtils.isEmpty(callback) ? "termsofservice" : callback));
                    }

                    return true;

                } else if(scheme.equalsIgnoreCase("intent")) {
                    Intent intent = null;

                    try {
                        // Adding CATEGORY_BROWSABLE and clearing the component and the selector
                        // means the target is resolved from the action, data and categories, not
                        // from a component the URL names.
                        intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                            intent.setSelector(null);
                        }
                        activity.startActivity(intent);
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        if(intent != null) {
                            String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                            if(!TextUtils.isEmpty(fallbackUrl)) {
                                view.loadUrl(fallbackUrl);
                                return true;

                            } else {
                                String packageName = intent.getPackage();
                                if(!TextUtils.isEmpty(packageName)) {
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
                    return true;
                } else if(scheme.equalsIgnoreCase("market")) {
                    // market://details... 처리
                    try {
                        // Opens market: links with ACTION_VIEW; with no app to handle them the
                        // exception is only logged.
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    return true;
                } else {
                    // Any other scheme, such as http or https, is loaded by the WebView.
                    return false;
                }
            }
        }
    }

    /**
     * Webview Client Class
     */
    private class BuyLimitWebViewClient extends WebViewClient {
        /**
         * Clears the error flag, shows the progress bar, updates back, forward and floating back
         * from history, and shows the stop button.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.v(TAG, "onPageStarted : " + url);

            isError = false;

            setProgressBar(View.VISIBLE);
            setBackForward(view);
            setFloatingBack(view);
            setStop();

            super.onPageStarted(view, url, favicon);
        }

        /**
         * Returning true from checkUrlLoading cancels the WebView's own load. Only the String
         * overload is overridden; WebViewClient's request-based default calls it.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.v(TAG, "shouldOverrideUrlLoading : " + url);

            // Cleared here too, so an error from the previous page does not carry into a new
            // navigation.
            isError = false;

            if(checkUrlLoading(view, url)) {
                return true;
            } else {
                return super.shouldOverrideUrlLoading(view, url);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.v(TAG, "onReceivedError : " + description);
            // Only sets the flag; the panel appears when onPageFinished runs setErrorView.
            isError = true;

            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        /**
         * Hides the progress bar, applies isError through setErrorView, updates the navigation
         * controls and swaps stop back to refresh.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            Log.v(TAG, "onPageFinished : " + url);

            setProgressBar(View.GONE);
            setErrorView(view);
            setBackForward(view);
            setFloatingBack(view);
            setRefresh();

            super.onPageFinished(view, url);

        }

        /**
         * Acts only when the configuration enables the bar and the view exists; progress is reset
         * to 0 on both show and hide, and onProgressChanged fills it in while it is visible.
         */
        private void setProgressBar(int visibility) {
            if(BuyLimitDialog.this.configuration != null && BuyLimitDialog.this.configuration.isUseProgressBar() && BuyLimitDialog.this.progressBar != null) {
                BuyLimitDialog.this.progressBar.setProgress(0);
                BuyLimitDialog.this.progressBar.setVisibility(visibility);
            }
        }

        /**
         * The floating button follows history only when the controller bar is off; with the bar
         * on, the bar's back button has that role.
         */
        private void setFloatingBack(WebView view) {
            if(BuyLimitDialog.this.configuration != null) {
                if(!BuyLimitDialog.this.configuration.isUseControllerBar() && BuyLimitDialog.this.configuration.isUseFloatingBackButton() && BuyLimitDialog.this.floatingBackButton != null) {
                    if(view != null && view.canGoBack()) {
                        BuyLimitDialog.this.floatingBackButton.setVisibility(View.VISIBLE);
                    } else {
                        BuyLimitDialog.this.floatingBackButton.setVisibility(View.GONE);
                    }
                }
            }
        }

        /**
         * Enables back and forward by history, but only for buttons the controller configuration
         * allows; a disallowed button keeps the disabled state set in initController.
         */
        private void setBackForward(WebView view) {
            if(BuyLimitDialog.this.configuration != null && BuyLimitDialog.this.configuration.isUseControllerBar()) {

                if(BuyLimitDialog.this.configuration.getControllerBarConfiguration().isUseBack()) {
                    if(BuyLimitDialog.this.backPressedButton != null) {
                        if(view != null && view.canGoBack()) {
                            BuyLimitDialog.this.backPressedButton.setEnabled(true);
                        } else {
                            BuyLimitDialog.this.backPressedButton.setEnabled(false);
                        }
                    }

                }

                if(BuyLimitDialog.this.configuration.getControllerBarConfiguration().isUseForward()) {
                    if(BuyLimitDialog.this.forwardButton != null) {
                        if(view != null && view.canGoForward()) {
                            BuyLimitDialog.this.forwardButton.setEnabled(true);
                        } else {
                            BuyLimitDialog.this.forwardButton.setEnabled(false);
                        }
                    }
                }
            }
        }

        /**
         * After a page finishes, shows refresh and hides stop, provided refresh is allowed and
         * both buttons exist.
         */
        private void setRefresh() {

            if(BuyLimitDialog.this.configuration != null && BuyLimitDialog.this.configuration.isUseControllerBar()) {
                if(BuyLimitDialog.this.configuration.getControllerBarConfiguration().isUseRefresh()) {
                    if(BuyLimitDialog.this.refreshButton != null && BuyLimitDialog.this.stopButton != null) {
                        BuyLimitDialog.this.refreshButton.setVisibility(View.VISIBLE);
                        BuyLimitDialog.this.stopButton.setVisibility(View.GONE);
                    }
                }
            }
        }

        /**
         * When a page starts, makes the reverse swap under the same conditions.
         */
        private void setStop() {
            if(BuyLimitDialog.this.configuration != null && BuyLimitDialog.this.configuration.isUseControllerBar()) {
                if(BuyLimitDialog.this.configuration.getControllerBarConfiguration().isUseRefresh()) {
                    if (BuyLimitDialog.this.refreshButton != null && BuyLimitDialog.this.stopButton != null) {
                        BuyLimitDialog.this.stopButton.setVisibility(View.VISIBLE);
                        BuyLimitDialog.this.refreshButton.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * WebChrome Client Class
     */
    private class BuyLimitWebChromeClient extends WebChromeClient {

        /**
         * The page's current custom view and its callback; a non-null customView means one is on
         * screen.
         */
        private View customView;
        private CustomViewCallback customViewCallback;

        /**
         * Shows the page's alert as a native dialog on the activity and confirms the JsResult on
         * OK. Returning true tells WebView the result is handled here; without a usable activity
         * the result is cancelled at once so the page's script does not wait.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            if(activity == null) {
                Log.w(TAG, "onJsAlert. activity is null");
                result.cancel();
            } else if(activity.isFinishing()) {
                Log.w(TAG, "onJsAlert. activity is finishing");
                result.cancel();
            } else {
                new android.app.AlertDialog.Builder(activity)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.confirm();
                                    }
                                })
                        .create()
                        .show();
            }

            return true;
        }

        /**
         * Like onJsAlert, but OK confirms while Cancel or cancelling the dialog cancels, so the
         * page's confirm() gets true or false.
         */
        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            if(activity == null) {
                Log.w(TAG, "onJsConfirm. activity is null");
                result.cancel();
            } else if(activity.isFinishing()) {
                Log.w(TAG, "onJsConfirm. activity is finishing");
                result.cancel();
            } else {
                new android.app.AlertDialog.Builder(activity)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.confirm();
                                    }
                                })
                        .setNegativeButton(android.R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.cancel();
                                    }
                                })
                        .setOnCancelListener(
                                new DialogInterface.OnCancelListener() {
                                    public void onCancel(DialogInterface dialog) {
                                        result.cancel();
                                    }
                                })
                        .create()
                        .show();
            }

            return true;
        }

        /**
         * Updates only while the bar is visible, that is, after setProgressBar has shown it.
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if(progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                progressBar.setProgress(newProgress);
            }
        }

        /**
         * With a custom view already showing, the new one is refused by calling its callback right
         * away; otherwise it fills fullScreenView over the page and is kept for onHideCustomView
         * and back handling.
         */
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            Log.d(TAG, "onShowCustomView");

            if(this.customView != null) {
                callback.onCustomViewHidden();

            } else {
                if(fullScreenView != null) {
                    fullScreenView.setVisibility(View.VISIBLE);
                    fullScreenView.addView(view);
                }

                this.customView = view;
                this.customViewCallback = callback;
            }
        }

        /**
         * The requested orientation is ignored.
         */
        @Override
        public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
            onShowCustomView(view, callback);
        }

        /**
         * Hides the frame, removes the view and tells WebView through the stored callback; with no
         * view showing the call has no effect.
         */
        @Override
        public void onHideCustomView() {
            Log.d(TAG, "onHideCustomView");

            if(this.customView != null) {
                if(fullScreenView != null) {
                    fullScreenView.setVisibility(View.GONE);
                    fullScreenView.removeView(customView);
                }

                if(this.customViewCallback != null) {
                    this.customViewCallback.onCustomViewHidden();
                }

                this.customView = null;
            }
        }

        /**
         * Answers window.open with a throwaway WebView. When it starts its first page, the URL is
         * checked and, unless handled natively, loaded in the original WebView; the throwaway then
         * stops loading.
         */
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            Log.v(TAG, "onCreateWindow");

            final WebView currentWebView = view;

            WebView createdWebView = new WebView(activity);
            createdWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    // 새 창의 URL 은 현재 WebView 에서 처리한다.

                    if(currentWebView != null) {
                        // The original WebView is passed, so /reward and /paste callbacks run in
                        // the page that opened the window.
                        if (!checkUrlLoading(currentWebView, url)) {
                            currentWebView.loadUrl(url);
                        }
                    }

                    if(view != null) {
                        // 새로 만든 WebView 는 로딩을 멈춘다.
                        view.stopLoading();
                    }

                }
            });

            if(resultMsg != null) {
                // resultMsg.obj carries the WebViewTransport; setting the new WebView on it and
                // sending the message hands that view to the WebView that asked for the window.
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                if(transport != null) {
                    transport.setWebView(createdWebView);
                }

                resultMsg.sendToTarget();
            }

            return true;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {

            Log.v(TAG, "onReceivedTitle. title: " + title);

            if(titleTextView == null) {
                Log.w(TAG, "titleTextView is null");
            } else {
                if(isError) {
                    titleTextView.setText(TermsOfService.ERROR_TITLE);
                } else {

                    if(TextUtils.isEmpty(title) || title.contains("://") || title.length() > 50) {
                        title = "";
                    }

                    titleTextView.setText(title);
                }
            }
        }
    }

    /**
     * Callbacks raised from checkUrlLoading; the dialog calls each one only when a listener was
     * given.
     */
    public interface Listener {
        /**
         * Fired before dismiss after a successful /buylimit and for app.event.manager links.
         */
        void onClosed();
        /**
         * Fired for /reward, before the page callback runs.
         */
        void onRewarded();
        /**
         * Values parsed from /buylimit, passed on as given and followed by onClosed.
         */
        void onReceived(int level, long expire);

        // Report methods
        void onReportHandledException(Exception exception); // Handled Exception 로깅
        /**
         * Used when /buylimit has no level, with a message and a numeric code.
         */
        void onReportPlatformLog(String stackTrace, int logType);
    }
}
