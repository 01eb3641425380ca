/*
 * Shows a web page in a dialog and wraps it with optional chrome chosen by
 * GameGuideViewConfiguration: title bar, coloured stroke, controller bar, floating back button,
 * progress bar, error view and a "not show today" strip. onCreate builds one WebView and one
 * full-screen video container, then initViews inflates the layout and binds every widget;
 * onConfigurationChanged calls initViews again, which moves the same WebView and container into
 * the new layout and copies each old widget's visibility and enabled state onto its replacement.
 * The inner WebViewClient drives those widgets from page start, finish and error events, turns
 * gameguide and commonwebshop URLs into deep links, and triggers
 * GameGuideContentManager.requestInfo once. The inner WebChromeClient shows JavaScript alerts and
 * confirms as native dialogs, hosts full-screen video and sends new-window requests back into the
 * same WebView.
 */
package com.zalvovan.uiview.gameguide;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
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
import com.zalvovan.uiview.GameGuideViewConfiguration;
import com.zalvovan.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class GameGuideDialog extends Dialog {
    private static final String TAG = GameGuideDialog.class.getName();
    /**
     * Serves as the context for views and dialogs, and launches the browser and share intents.
     */
    private Activity activity;
    /**
     * Loaded in onCreate and also stored as the key of the "not show today" record.
     */
    private String url;
    /**
     * Read again on every init pass and in every client callback, not cached per widget.
     */
    private GameGuideViewConfiguration configuration;
    private UIView.UIViewListener uiViewListener;

    /**
     * Created once in onCreate and kept across layout re-inflation so page and history survive
     * rotation; dismiss destroys it and sets it to null, which is why click handlers check for
     * null.
     */
    private WebView webView;
    /**
     * Black container for HTML5 full-screen video; it is visible only while the chrome client
     * holds a custom view, and onBackPressed uses that visibility to decide whether to leave full
     * screen.
     */
    private FrameLayout fullScreenView;
    private Button closeButton;
    private TextView titleTextView;
    /**
     * This and the widget fields below always point at the views of the most recently inflated
     * layout; each init method reads the old instance's state before replacing it.
     */
    private View errorView;
    /**
     * Layout frame that holds the WebView; setErrorView hides it on error and initWebView copies
     * its state across rotations.
     */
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
    private LinearLayout titlebarLayout;
    private GameGuideWebViewClient gameGuideWebViewClient;
    private GameGuideWebChromeClient gameGuideWebChromeClient;
    /**
     * True from construction and cleared by the first onPageFinished, so requestInfo runs once per
     * dialog even when later pages load.
     */
    private boolean requestInfoFlag;
    private GameGuideContentManager gameGuideContentManager;
    /**
     * A random UUID with hyphens removed and upper-cased, e.g.
     * 123e4567-e89b-12d3-a456-426614174000 becomes 123E4567E89B12D3A456426614174000 (32
     * characters); it is passed with every purchase deep link from this dialog.
     */
    private String trackingId;
    /**
     * The activity's decor flags captured at construction; onWindowFocusChanged puts them back on
     * the dialog when immersive mode is NONE.
     */
    private int systemUiVisibility;

    public GameGuideDialog(final Activity activity, int theme, final String url, final GameGuideViewConfiguration configuration,
                           UIView.UIViewListener uiViewListener) {
        super(activity, theme);

        // Window features must be requested before any content is set, so this runs here rather
        // than in onCreate after setContentView.
        Window window = getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }

        this.activity = activity;
        this.url = url;
        this.configuration = configuration;
        this.uiViewListener = uiViewListener;
        this.requestInfoFlag = true;

        // getSystemUiVisibility exists only from Honeycomb on; on older releases the field stays 0
        // and is never applied, because the focus handler has the same guard.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            systemUiVisibility = activity.getWindow().getDecorView().getSystemUiVisibility();
        }

        trackingId = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ENGLISH);

        Log.d(TAG, "GameGuideDialog params\nurl : " + url + "\n" + "activity : " + activity + "\nshowViewListener : " + uiViewListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Marks the dialog window as hardware accelerated before any view is attached to it.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        // createWebView must run before initViews: initWebView attaches webView and
        // fullScreenView, and initFloatingBack calls webView.canGoBack() without a null check.
        createWebView();
        initViews();

        // Built after the WebView exists and used only once, from the first onPageFinished.
        gameGuideContentManager = new GameGuideContentManager(webView);

        // With local data enabled no URL is loaded here, so this call starts no page callbacks.
        if (webView != null && !configuration.isUseLocalData()) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through three steps: leave full-screen video first, then step back in web
        // history, and only when neither applies close the dialog.
        if (fullScreenView != null && fullScreenView.getVisibility() == View.VISIBLE) {
            gameGuideWebChromeClient.onHideCustomView();
            return;
        }

        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }

        // 만약 웹뷰에서 뒤로 이동할 수 있는 여지가 없는 경우 back 처리
        super.onBackPressed();
    }

    @Override
    public void dismiss() {
        // The dialog window is torn down before the WebView is destroyed; afterwards webView and
        // fullScreenView are null and callbacks guard against that.
        super.dismiss();

        webView.destroy();
        webView = null;
        fullScreenView = null;
    }

    /**
     * Public hook for the owner to call on rotation; it re-inflates the layout while keeping the
     * same WebView, so the page keeps its state.
     */
    public void onConfigurationChanged() {
        initViews();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Flags are reapplied on each focus gain because the system can reset them while the
        // dialog is unfocused; NONE restores the activity's captured flags, USE applies sticky
        // immersive mode, and any other mode leaves the flags alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && hasFocus) {
            GameGuideViewConfiguration.ImmersiveMode mode = configuration.getUseImmersiveSticky();
            if (mode == GameGuideViewConfiguration.ImmersiveMode.NONE) {
                getWindow().getDecorView().setSystemUiVisibility(systemUiVisibility);
            } else if (mode == GameGuideViewConfiguration.ImmersiveMode.USE) {
                // Lays out as if both bars were hidden, then hides the status and navigation bars;
                // sticky mode lets a swipe show them for a moment without clearing the flags.
                int flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

                getWindow().getDecorView().setSystemUiVisibility(flag);
            }
        }
    }

    private void initViews() {
        // Layouts are resolved by name at runtime through Utils.getLayoutId, and both variants
        // must provide the same view ids for the init methods below.
        if (configuration.isUseDim()) {
            setContentView(Utils.getLayoutId(activity.getApplicationContext(), "nm_game_guide_dimmed_view"));
        } else {
            setContentView(Utils.getLayoutId(activity.getApplicationContext(), "nm_game_guide_view"));
        }

        // Each init method logs and returns when a view is missing, except initWebView, which
        // throws Error because the page would have nowhere to go.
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
        // Looked up through Utils.getResourceId with the "id" type, while the other views use
        // Utils.getViewId.
        closeButton = (Button)findViewById(Utils.getResourceId(activity.getApplicationContext(), "id", "nm_game_guide_close"));
        if (closeButton == null) {
            Log.w(TAG, "nm_game_guide_close is not found. nm_game_guide_view.xml is modified?");
            return;
        }

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "User Click : closeButton");
                dismiss();
            }
        });
    }

    private void initTitleBar() {
        // The local variable shadows the field so the new view can be set up from the old one
        // before the field is replaced.
        LinearLayout titlebarLayout = (LinearLayout) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_game_guide_titlebar"));
        if (titlebarLayout == null) {
            Log.w(TAG, "nm_game_guide_titlebar is not found. nm_game_guide_view.xml is modified?");
            return;
        }

        TextView newTitleTextView = (TextView)findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_game_guide_title"));
        if (newTitleTextView == null) {
            Log.w(TAG, "nm_game_guide_title is not found. nm_game_guide_view.xml is modified?");
            return;
        }

        // The configuration sets a first-time default; on later passes the copy from the previous
        // instance below overrides it.
        if (configuration.isUseTitleBar()) {
            titlebarLayout.setVisibility(View.VISIBLE);
        } else {
            titlebarLayout.setVisibility(View.GONE);
        }

        // restore visibility (landscape <-> portrait)
        if (this.titlebarLayout != null) {
            titlebarLayout.setVisibility(this.titlebarLayout.getVisibility());
        }

        this.titlebarLayout = titlebarLayout;

        // Carries the current page title into the new TextView so a rotation does not blank it
        // until the next onPageFinished.
        if (titleTextView != null) {
            newTitleTextView.setText(titleTextView.getText());
        }

        titleTextView = newTitleTextView;
    }

    private void initStroke() {
        String strokeColor = configuration.getStrokeColor();
        // A null or empty configured colour falls back to the default.
        if (TextUtils.isEmpty(strokeColor)) {
            strokeColor = "#FFCC00";
        }

        View view = findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_game_guide_title_stroke_view"));
        if (view == null) {
            Log.w(TAG, "nm_game_guide_stroke_view is not found. nm_game_guide_view.xml is modified?");
            return;
        }

        // Color.parseColor throws NumberFormatException for bad hex digits such as "#GGGGGG" and
        // IllegalArgumentException for unknown names or wrong lengths such as "#12345"; both fall
        // back to the default colour.
        try {
            view.setBackgroundColor(Color.parseColor(strokeColor));
        } catch (NumberFormatException e) {
            view.setBackgroundColor(Color.parseColor("#FFCC00"));
        } catch (IllegalArgumentException e) {
            view.setBackgroundColor(Color.parseColor("#FFCC00"));
        }

        // The dimmed layout has a second frame whose border carries the same colour.
        if (configuration.isUseDim()) {
            view = findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_game_guide_dimmed_stroke_view"));
            if (view == null) {
                Log.w(TAG, "nm_game_guide_dimmed_stroke_view is not found. nm_game_guide_view.xml is modified?");
                return;
            }

            // Stroke width in pixels from Utils.dpToPixel; the cast below requires the layout to
            // give this view a GradientDrawable background, or a ClassCastException follows.
            int strokeSize = Utils.dpToPixel(6.0f, getContext());
            GradientDrawable gradientDrawable = (GradientDrawable) view.getBackground();
            try {
                gradientDrawable.setStroke(strokeSize, Color.parseColor(strokeColor));
            } catch (NumberFormatException e) {
                gradientDrawable.setStroke(strokeSize, Color.parseColor("#FFCC00"));
            } catch (IllegalArgumentException e) {
                gradientDrawable.setStroke(strokeSize, Color.parseColor("#FFCC00"));
            }
        }
    }

    private void initErrorView() {
        View errorView = findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_game_guide_error_layout"));
        if (errorView == null) {
            Log.w(TAG, "nm_game_guide_error_layout is not found. nm_game_guide_view.xml is modified?");
            return;
        }

        // Tapping the error view retries by reloading, and onPageStarted then clears the error
        // flag.
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v(TAG, "errorView click");
                if (webView != null) {
                    webView.reload();
                }
            }
        });

        // restore visibility (landscape <-> portrait)
        if (this.errorView != null) {
            // Keeps an error that was showing before rotation on screen in the new layout.
            errorView.setVisibility(this.errorView.getVisibility());
            errorView.setEnabled(this.errorView.isEnabled());
        }

        this.errorView = errorView;
    }

    private void initWebView() {
        // A missing frame is fatal, unlike the other views.
        FrameLayout newWebViewFame = (FrameLayout)findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_game_guide_webview"));
        if (newWebViewFame == null) {
            throw new Error("nm_game_guide_webview is not found. nm_game_guide_view.xml is modified?");
        }

        // rotate webview
        if (webView != null) {
            // A view can have only one parent, so the WebView is detached from the old layout's
            // frame first; otherwise addView throws IllegalStateException.
            if (webView.getParent() != null) {
                ( (FrameLayout)webView.getParent() ).removeView(webView);
            }
            // Index 0 puts the WebView behind the frame's other children in drawing order.
            newWebViewFame.addView(webView, 0);
        }

        // On the first pass fullScreenView has no parent yet; it is added last so it draws above
        // the rest of the frame.
        FrameLayout newFullScreenFame = (FrameLayout) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_game_guide_frame"));
        if (fullScreenView != null) {
            if(fullScreenView.getParent() != null) {
                ((FrameLayout) fullScreenView.getParent()).removeView(fullScreenView);
            }
            newFullScreenFame.addView(fullScreenView);
        }

        if(webViewFame != null) {
            // Carries over the hidden state that setErrorView sets on error.
            newWebViewFame.setVisibility(webViewFame.getVisibility());
            newWebViewFame.setEnabled(webViewFame.isEnabled());
        }
        webViewFame = newWebViewFame;
    }

    private void initFloatingBack() {
        Button newFloatingBackButton = (Button)findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_game_guide_floating_back"));
        if (newFloatingBackButton == null) {
            Log.w(TAG, "floatingBackButton is not found. nm_game_guide_view.xml is modified?");
            return;
        }

        newFloatingBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "User Click : floatingBackButton");
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                }
            }
        });

        // Adds a 16-pixel bottom margin to the floating button when the plain layout also shows
        // the "not show today" strip; the cast requires the button's parent to be a LinearLayout.
        if (!configuration.isUseDim() && configuration.isUseNotShowToday()) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) newFloatingBackButton.getLayoutParams();
            layoutParams.bottomMargin = 16;
            newFloatingBackButton.setLayoutParams(layoutParams);
        }

        // First-time visibility follows the WebView history; the client's setFloatingBack later
        // shows the button only while the controller bar is off.
        if (configuration.isUseFloatingBackButton()) {
            if (webView.canGoBack()) {
                newFloatingBackButton.setVisibility(View.VISIBLE);
            } else {
                newFloatingBackButton.setVisibility(View.GONE);
            }
        }

        // A previous button's state wins over the history-based value above.
        if(floatingBackButton != null) {
            newFloatingBackButton.setVisibility(floatingBackButton.getVisibility());
            newFloatingBackButton.setEnabled(floatingBackButton.isEnabled());
        }
        floatingBackButton = newFloatingBackButton;
    }

    private void initController() {
        // Any missing view returns early, so the controller fields keep pointing at the old views
        // and later buttons are left unbound.
        LinearLayout newControllerLayout = (LinearLayout) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_game_guide_controller"));
        if (newControllerLayout == null) {
            Log.w(TAG, "nm_game_guide_controller is not found. nm_game_guide_view.xml is modified?");
            return;
        }

        ImageButton newBackButton = (ImageButton) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_game_guide_backpressed"));
        if (newBackButton == null) {
            Log.w(TAG, "nm_game_guide_backpressed is not found. nm_game_guide_view.xml is modified?");
            return;
        }
        newBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "User Click : backPressedButton");
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                }
            }
        });

        ImageButton newForwardButton = (ImageButton) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_game_guide_forward"));
        if (newForwardButton == null) {
            Log.w(TAG, "nm_game_guide_forward is not found. nm_game_guide_view.xml is modified?");
            return;
        }
        newForwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "User Click : forwardButton");
                if (webView != null && webView.canGoForward()) {
                    webView.goForward();
                }
            }
        });

        ImageButton newRefreshButton = (ImageButton) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_game_guide_refresh"));
        if (newRefreshButton == null) {
            Log.w(TAG, "nm_game_guide_refresh is not found. nm_game_guide_view.xml is modified?");
            return;
        }
        newRefreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "User Click : refreshButton");
                if (webView != null) {
                    webView.reload();

                    // Swaps to the stop button through the fields, which initController has
                    // reassigned to the current layout's buttons by the time a click can arrive.
                    refreshButton.setVisibility(View.GONE);
                    stopButton.setVisibility(View.VISIBLE);
                }
            }
        });

        ImageButton newStopButton = (ImageButton) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_game_guide_stop"));
        if (newStopButton == null) {
            Log.w(TAG, "nm_game_guide_stop is not found. nm_game_guide_view.xml is modified?");
            return;
        }
        newStopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "User Click : stopButton");
                if (webView != null) {
                    // Stopping does not trigger onPageFinished through this path, so the buttons
                    // are swapped by hand.
                    webView.stopLoading();

                    stopButton.setVisibility(View.GONE);
                    refreshButton.setVisibility(View.VISIBLE);
                }
            }
        });

        ImageButton newBrowserButton = (ImageButton) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_game_guide_browser"));
        if (newBrowserButton == null) {
            Log.w(TAG, "nm_game_guide_browser is not found. nm_game_guide_view.xml is modified?");
            return;
        }
        newBrowserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "User Click : browserButton");
                if (webView != null) {
                    // An empty URL, for example before any page has started, is ignored; otherwise
                    // the page is handed to an external app through ACTION_VIEW.
                    String url = webView.getUrl();
                    if (!TextUtils.isEmpty(url)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        activity.startActivity(intent);
                    }
                }
            }
        });

        ImageButton newShareButton = (ImageButton) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_game_guide_share"));
        if (newShareButton == null) {
            Log.w(TAG, "nm_game_guide_share is not found. nm_game_guide_view.xml is modified?");
            return;
        }
        newShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "User Click : shareButton");
                if (webView != null) {
                    // The current URL is sent as plain text through ACTION_SEND; unlike the
                    // browser button, an empty URL is not filtered out.
                    String url = webView.getUrl();

                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_TEXT, url);
                    intent.setType("text/plain");

                    activity.startActivity(intent);
                }
            }
        });

        // set visible
        if (configuration.isUseControllerBar()) {
            // Each button's configuration flag sets its enabled state, which setBackForward and
            // setRefresh respect later by touching only enabled buttons.
            newControllerLayout.setVisibility(View.VISIBLE);
            if (configuration.getControllerBarConfiguration().isUseBack()) {
                newBackButton.setEnabled(true);
            } else {
                newBackButton.setEnabled(false);
            }

            if (configuration.getControllerBarConfiguration().isUseForward()) {
                newForwardButton.setEnabled(true);
            } else {
                newForwardButton.setEnabled(false);
            }

            // Both branches show stop and hide refresh, the same pair setStop shows while a page
            // loads; the flag only decides whether that pair is enabled.
            if (configuration.getControllerBarConfiguration().isUseRefresh()) {
                newRefreshButton.setVisibility(View.GONE);
                newStopButton.setVisibility(View.VISIBLE);
                newRefreshButton.setEnabled(true);
                newStopButton.setEnabled(true);
            } else {
                newRefreshButton.setVisibility(View.GONE);
                newStopButton.setVisibility(View.VISIBLE);
                newRefreshButton.setEnabled(false);
                newStopButton.setEnabled(false);
            }

            if (configuration.getControllerBarConfiguration().isUseBrowser()) {
                newBrowserButton.setEnabled(true);
            } else {
                newBrowserButton.setEnabled(false);
            }

            if (configuration.getControllerBarConfiguration().isUseShare()) {
                newShareButton.setEnabled(true);
            } else {
                newShareButton.setEnabled(false);
            }

        } else {
            newControllerLayout.setVisibility(View.GONE);
        }

        // restore visibility (landscape <-> portrait)
        if (controllerLayout != null) {
            // The previous widgets' state overrides the configuration defaults above, so after
            // rotation back and forward keep the enabled state the client last derived from
            // history.
            newControllerLayout.setVisibility(controllerLayout.getVisibility());
            newControllerLayout.setEnabled(controllerLayout.isEnabled());
        }
        controllerLayout = newControllerLayout;

        if (backButton != null) {
            newBackButton.setVisibility(backButton.getVisibility());
            newBackButton.setEnabled(backButton.isEnabled());
        }
        backButton = newBackButton;

        if (forwardButton != null) {
            newForwardButton.setVisibility(forwardButton.getVisibility());
            newForwardButton.setEnabled(forwardButton.isEnabled());
        }
        forwardButton = newForwardButton;

        if (refreshButton != null) {
            newRefreshButton.setVisibility(refreshButton.getVisibility());
            newRefreshButton.setEnabled(refreshButton.isEnabled());
        }
        refreshButton = newRefreshButton;

        if (stopButton != null) {
            newStopButton.setVisibility(stopButton.getVisibility());
            newStopButton.setEnabled(stopButton.isEnabled());
        }
        stopButton = newStopButton;

        if (browserButton != null) {
            newBrowserButton.setVisibility(browserButton.getVisibility());
            newBrowserButton.setEnabled(browserButton.isEnabled());
        }
        browserButton = newBrowserButton;

        if (shareButton != null) {
            newShareButton.setVisibility(shareButton.getVisibility());
            newShareButton.setEnabled(shareButton.isEnabled());
        }
        shareButton = newShareButton;
    }

    private void initProgressBar() {
        ProgressBar newProgressBar = (ProgressBar)findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_game_guide_progressbar"));
        if (newProgressBar == null) {
            Log.w(TAG, "nm_game_guide_progressbar is not found. nm_game_guide_view.xml is modified?");
            return;
        }

        // Visibility starts from the configuration, then a previous progress bar's state, visible
        // mid-load or gone after load, replaces it.
        if (configuration.isUseProgressBar()) {
            newProgressBar.setVisibility(View.VISIBLE);
        } else {
            newProgressBar.setVisibility(View.GONE);
        }

        // restore visibility (landscape <-> portrait)
        if (progressBar != null) {
            newProgressBar.setVisibility(progressBar.getVisibility());
            newProgressBar.setEnabled(progressBar.isEnabled());
        }

        progressBar = newProgressBar;
    }

    private void initNotShowToday() {
        // Stored straight into the field with no copy from a previous instance, so its visibility
        // is recomputed from the configuration on each pass.
        notShowToday = (RelativeLayout)findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_game_guide_not_show_today"));
        if (notShowToday == null) {
            Log.w(TAG, "nm_game_guide_not_show_today is not found. nm_game_guide_view.xml is modified?");
            return;
        }

        if (configuration.isUseNotShowToday()) {
            notShowToday.setVisibility(View.VISIBLE);
        } else {
            notShowToday.setVisibility(View.GONE);
        }

        notShowTodayCheckBox = (CheckBox)findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_game_guide_checkbox"));
        if (notShowTodayCheckBox == null) {
            Log.w(TAG, "nm_game_guide_checkbox is not found. nm_game_guide_view.xml is modified?");
            return;
        }
        // Any click saves a record and closes the dialog without reading isChecked(), so the box
        // acts as a one-tap button.
        notShowTodayCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(url)) {
                    // The date is formatted as yyyyMMdd, four-digit year then two-digit month and
                    // day, using the default locale and time zone.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                    String today = simpleDateFormat.format(new Date());

                    JSONObject object = new JSONObject();
                    // JSONObject.put throws only for a null key or a non-finite number, neither of
                    // which can occur with these values.
                    try {
                        object.put("date", today);
                        object.put("url", url);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.v(TAG, "User clicked checkbox. save info.\n" + object);

                    // The {"date", "url"} record is handed to GameGuideDataManager; the dialog
                    // closes whether or not the URL was empty.
                    GameGuideDataManager.saveTransaction(activity.getApplicationContext(), object);
                }
                dismiss();
            }
        });

        notShowTodayTextView = (TextView)findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_game_guide_textview"));
        if (notShowTodayTextView == null) {
            Log.w(TAG, "nm_game_guide_textview is not found. nm_game_guide_view.xml is modified?");
            return;
        }
        // The label repeats the checkbox's save-and-close behaviour so tapping the text has the
        // same effect.
        notShowTodayTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(url)) {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                    String today = simpleDateFormat.format(new Date());

                    JSONObject object = new JSONObject();
                    try {
                        object.put("date", today);
                        object.put("url", url);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.v(TAG, "User clicked checkbox. save info.\n" + object);

                    GameGuideDataManager.saveTransaction(activity.getApplicationContext(), object);
                }
                dismiss();
            }
        });
    }

    private void createWebView() {
        // Built with the activity so the WebView has the same context as the dialog.
        webView = new WebView(activity);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(layoutParams);

        // JavaScript, script-opened windows and DOM storage are enabled for the guide pages.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDomStorageEnabled(true);
        // onCreateWindow is called only when multiple-window support is on, so below Lollipop new
        // windows go through the orphan-WebView redirect, and on Lollipop and later the WebView
        // handles those requests itself.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setSupportMultipleWindows(true);
        } else {
            webView.getSettings().setSupportMultipleWindows(false);
        }
        gameGuideWebViewClient = new GameGuideWebViewClient();
        gameGuideWebChromeClient = new GameGuideWebChromeClient();

        webView.setWebViewClient(gameGuideWebViewClient);
        webView.setWebChromeClient(gameGuideWebChromeClient);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Pins text zoom at 100 percent so the system font size does not rescale page text;
            // setTextZoom needs API level 14, and this guard applies it from API level 15.
            webView.getSettings().setTextZoom(100);
        }
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_INSET);

        // container for full screen video
        fullScreenView = new FrameLayout(activity);
        // Built here but attached to the layout only in initWebView, and hidden until
        // onShowCustomView.
        FrameLayout.LayoutParams fullScreenLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        fullScreenView.setLayoutParams(fullScreenLayoutParams);
        fullScreenView.setBackgroundColor(Color.BLACK);
        fullScreenView.setVisibility(View.GONE);
    }

    private void purchase(Uri uri) {
        String productCode = uri.getQueryParameter("productCode");
        GameGuideDeepLinkManager.startDeepLink(GameGuideDeepLinkManager.getPurchaseUri(trackingId, productCode));
    }

    /**
     * Keeps the widgets in step with page loads and turns the two custom schemes into deep links.
     */
    private class GameGuideWebViewClient extends WebViewClient {
        public static final String GAME_GUIDE_SCHEME = "gameguide";
        public static final String CLICK_HOST = "click";
        public static final String DEEPLINK_PATH = "/deeplink";
        public static final String COMMONWEBSHOP_SCHEME = "commonwebshop";


        /**
         * Cleared when each navigation starts, set by onReceivedError and read in onPageFinished;
         * so start, error, finish shows the error view, while a later clean load hides it again.
         */
        private boolean isError = false;
        /**
         * Titles longer than this many characters are replaced by an empty string.
         */
        private static final int TITLE_MAX_LENGTH = 50;

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.v(TAG, "onPageStarted : " + url);

            isError = false;

            // setup
            setProgressBar(View.VISIBLE);
            // Progress is reset to 0 and shown, navigation buttons follow the current history, and
            // refresh is swapped to stop.
            setFloatingBack(view);
            setBackForward(view);
            setStop();

            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.v(TAG, "shouldOverrideUrlLoading : " + url);
            // Cleared here too, so an intercepted navigation does not keep an earlier error.
            isError = false;
            // An empty URL is consumed and nothing is loaded.
            if (TextUtils.isEmpty(url)) {
                Log.e(TAG, "url is null");
                return true;
            }

            if (url.startsWith(GAME_GUIDE_SCHEME)) {
                Uri uri = Uri.parse(url);
                if (CLICK_HOST.equals(uri.getHost()) && DEEPLINK_PATH.equals(uri.getPath())) {
                    String targetUrl = uri.getQueryParameter("url");
                    if (!TextUtils.isEmpty(targetUrl)) {
                        GameGuideDeepLinkManager.startDeepLink(Uri.parse(targetUrl));
                    } else {
                        Log.e(TAG, "click event: deeplink url is null");
                    }
                }

                return true;
            }
            else if (url.startsWith(COMMONWEBSHOP_SCHEME)) {
                Uri uri = Uri.parse(url);
                if (CLICK_HOST.equals(uri.getHost())) {
                    purchase(uri);
                }
                return true;
            }

            // Anything else goes to the default handling, which lets the WebView load the URL
            // itself.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.v(TAG, "onPageFinished : " + url);

            // setup
            setTitle(view);
            // Runs in order: title, hide and reset progress, error or content view, navigation
            // buttons, then swap stop back to refresh.
            setProgressBar(View.GONE);
            setErrorView(view);
            setFloatingBack(view);
            setBackForward(view);
            setRefresh();

            if (requestInfoFlag) {
                // Cleared before the call so later page finishes cannot request the info again.
                requestInfoFlag = false;

                gameGuideContentManager.requestInfo();
            }

            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.w(TAG, "onReceivedError : " + failingUrl);
            // Only records the error; the views change when onPageFinished calls setErrorView.
            isError = true;
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        private void setProgressBar(int visibility) {
            if (configuration.isUseProgressBar() && progressBar != null) {
                // Resetting to 0 on both show and hide means each new load starts with an empty
                // bar.
                progressBar.setProgress(0);
                progressBar.setVisibility(visibility);
            }
        }

        private void setFloatingBack(WebView view) {
            // 상단 도구 바가 미 사용인경우에만 floating back 을 사용
            if (!configuration.isUseControllerBar() && configuration.isUseFloatingBackButton()
                    && floatingBackButton != null) {
                if (view.canGoBack()) {
                    floatingBackButton.setVisibility(View.VISIBLE);
                } else {
                    floatingBackButton.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Buttons disabled by the configuration are never touched, so they stay disabled whatever
         * the history.
         */
        private void setBackForward(WebView view) {
            if (configuration.isUseControllerBar() && controllerLayout != null) {
                if (configuration.getControllerBarConfiguration().isUseBack() && backButton != null) {
                    if (view.canGoBack()) {
                        backButton.setEnabled(true);
                    } else {
                        backButton.setEnabled(false);
                    }
                }

                if (configuration.getControllerBarConfiguration().isUseForward() && forwardButton != null) {
                    if (view.canGoForward()) {
                        forwardButton.setEnabled(true);
                    } else {
                        forwardButton.setEnabled(false);
                    }
                }
            }
        }

        /**
         * Called on page finish to show refresh; setStop does the reverse on page start.
         */
        private void setRefresh() {
            if (configuration.isUseControllerBar() && controllerLayout != null) {
                if (configuration.getControllerBarConfiguration().isUseRefresh() && refreshButton != null && stopButton != null) {
                    // to refreshButton
                    refreshButton.setVisibility(View.VISIBLE);
                    stopButton.setVisibility(View.GONE);
                }
            }
        }

        private void setStop() {
            if (configuration.isUseControllerBar() && controllerLayout != null) {
                if (configuration.getControllerBarConfiguration().isUseRefresh() && refreshButton != null && stopButton != null) {
                    // to stopButton
                    stopButton.setVisibility(View.VISIBLE);
                    refreshButton.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Every view it toggles must exist, otherwise it logs and changes nothing.
         */
        private void setErrorView(WebView view) {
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

            // On error the frame, WebView and title are hidden and the tappable error view is
            // shown; a clean load reverses all four.
            if (isError) {
                webViewFame.setVisibility(View.GONE);
                view.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                titleTextView.setVisibility(View.GONE);
            } else {
                webViewFame.setVisibility(View.VISIBLE);
                view.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
                titleTextView.setVisibility(View.VISIBLE);
            }
        }

        private void setTitle(WebView view) {
            if (view == null) {
                Log.w(TAG, "webView is null");
                return;
            }

            if (titleTextView == null) {
                Log.w(TAG, "titleTextView is null");
                return;
            }

            // Set on every page finish, including an empty string when getWebViewTitle rejects the
            // title.
            String title = getWebViewTitle(view);
            titleTextView.setText(title);
        }

        private String getWebViewTitle(WebView view) {
            // titles that look like a url or are too long are not shown
            String title = view.getTitle();
            if (TextUtils.isEmpty(title)) {
                return "";

            } else if (title.contains("://") || title.length() > TITLE_MAX_LENGTH) {
                return "";
            }

            return title;
        }

    }

    /**
     * Bridges JavaScript dialogs, full-screen video and new-window requests to native handling.
     */
    private class GameGuideWebChromeClient extends WebChromeClient {
        /**
         * Non-null exactly while full-screen video is shown; onShowCustomView refuses a second
         * view and onHideCustomView returns early when it is null.
         */
        private View customView;
        private WebChromeClient.CustomViewCallback customViewCallback;

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            if (activity == null) {
                Log.w(TAG, "onJsAlert. activity is null");
                result.cancel();
                return true;
            } else if (activity.isFinishing()) {
                Log.w(TAG, "onJsAlert. activity is finishing");
                result.cancel();
                return true;
            }

            // OK confirms; dismissing with back or a tap outside cancels, so the result is
            // resolved on every path.
            new AlertDialog.Builder(activity)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            result.cancel();
                        }
                    })
                    .create()
                    .show();

            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            if (activity == null) {
                Log.w(TAG, "onJsConfirm. activity is null");
                result.cancel();
                return true;
            } else if (activity.isFinishing()) {
                Log.w(TAG, "onJsConfirm. activity is finishing");
                result.cancel();
                return true;
            }


            new AlertDialog.Builder(activity)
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
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            result.cancel();
                        }
                    })
                    .create()
                    .show();

            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Updates only while the bar is visible, which setProgressBar allows only when the
            // configuration enables it.
            if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                progressBar.setProgress(newProgress);
            }
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            Log.d(TAG, "onShowCustomView");
            // A second request while one video is full screen is turned down by telling the
            // WebView at once that it was hidden.
            if(customView != null) {
                callback.onCustomViewHidden();
                return;
            }

            // Video Full screen
            fullScreenView.setVisibility(View.VISIBLE);
            // The video view goes into the black container that initWebView put above the page in
            // the layout.
            fullScreenView.addView(view);

            customView = view;
            customViewCallback = callback;
        }

        @Override
        public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
            // The requested orientation is ignored and the two-argument handler is used.
            onShowCustomView(view, callback);
        }

        @Override
        public void onHideCustomView() {
            Log.d(TAG, "onHideCustomView");
            // Nothing to undo when no video is shown, so back presses and repeat calls are
            // harmless.
            if(customView == null) {
                return;
            }

            // Video Full screen stop
            fullScreenView.setVisibility(View.GONE);
            fullScreenView.removeView(customView);

            // Tells the WebView that full screen has ended; the callback field is not cleared, but
            // it is used only while customView is set.
            customViewCallback.onCustomViewHidden();

            customView = null;
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            Log.v(TAG, "onCreateWindow");
            final WebView currentWebView = view;
            // A throwaway WebView receives the new window's first navigation, and that URL is
            // loaded in the current WebView instead.
            WebView orphanWeview = new WebView(activity);

            // A temporary WebView only catches the URL of the new window, which is then loaded in the current WebView.
            orphanWeview.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {

                    // Load the target URL in the current WebView instead.
                    currentWebView.loadUrl(url);

                    // Stop this orphan WebView
                    view.stopLoading();
                    // The temporary view is stopped and destroyed once it has passed on the first
                    // URL it was asked to load.
                    view.destroy();
                }
            });

            // The WebView handed over through the transport in resultMsg becomes the new window
            // once the message is sent; returning true reports that a window was created.
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(orphanWeview);
            resultMsg.sendToTarget();

            return true;
        }
    }
}
