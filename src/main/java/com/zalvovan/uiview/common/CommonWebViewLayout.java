/*
 * Builds and wires the controls of a web view dialog around a WebView and a full-screen frame
 * passed in. Each child view is looked up by resource name through Utils.getViewId, then given
 * listeners and a visibility taken from the CommonWebViewConfiguration. The constructor runs
 * initLayout only for a non-null dialog, and initLayout calls the init steps once in a fixed
 * order. The steps share the view fields, so a later step can read what an earlier one stored.
 * Click handlers drive the shared WebView or close the dialog, and the getters expose the views
 * for updates while pages load.
 */
package com.zalvovan.uiview.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvovan.Log;
import com.zalvovan.uiview.CommonWebViewConfiguration;
import com.zalvovan.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonWebViewLayout {

    private static final String TAG = CommonWebViewLayout.class.getCanonicalName();

    /**
     * activity starts the browser and share intents and supplies the application context used for
     * every view id lookup.
     */
    private Activity activity;
    /**
     * Used only for string lookups and may be null; in that case the texts declared in the layout
     * stay as they are.
     */
    private Context resourceContext;

    private CommonWebViewConfiguration configuration;
    private CommonWebViewDialog dialog;
    private WebView webView;
    private FrameLayout webViewView;
    private FrameLayout fullScreenView; // 전체 화면용 View
    private ProgressBar progressBar;
    private LinearLayout controllerLayout;
    private ImageButton backPressedButton;
    private ImageButton forwardButton;
    private ImageButton refreshButton;
    /**
     * refreshButton and stopButton share one slot in the bar: each click handler shows one of the
     * pair and hides the other.
     */
    private ImageButton stopButton;
    private ImageButton browserButton;
    private ImageButton shareButton;
    private Button floatingBackButton;

    private Button closeButton;
    private TextView titleTextView;
    private LinearLayout titlebarLayout;
    private View errorView;

    /**
     * The checkbox, its label and the layout holding both make up the not-show-today control; the
     * checkbox and the label both save a record and close the dialog.
     */
    private CheckBox notShowTodayCheckBox;
    private TextView notShowTodayTextView;
    private RelativeLayout notShowToday;

    /**
     * 생성자 - CommonWebViewLayout
     *
     * @param activity Activity
     * @param resourceContext 리소스 Context
     * @param dialog 다이얼로그
     * @param webView WebView
     * @param fullScreenView 전체 화면용 View
     * @param configuration 설정 object
     */
    public CommonWebViewLayout(Activity activity,
                               Context resourceContext,
                               CommonWebViewDialog dialog,
                               WebView webView,
                               FrameLayout fullScreenView,
                               CommonWebViewConfiguration configuration) {
        this.activity = activity;
        this.resourceContext = resourceContext;
        this.dialog = dialog;
        this.webView = webView;
        this.configuration = configuration;
        this.fullScreenView = fullScreenView;

        // Every init step calls dialog.findViewById, so with a null dialog no setup runs and every
        // looked-up view field stays null.
        if (dialog != null) {
            initLayout();
        }
    }

    /**
     * 레이아웃을 초기화한다.
     */
    public void initLayout() {
        // initTitleBar must run before initProgressBar, which reads the layout height of
        // titleTextView to push the progress bar below the title.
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
     * 상단 우측에 있는 닫기 버튼에 대한 초기화를 진행합니다.
     */
    private void initCloseButton() {
        // A null lookup result is logged and the step ends without a listener, so the dialog then
        // has no close button handler from this class.
        closeButton = (Button)dialog.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_common_webview_close"));
        if (closeButton == null) {
            Log.w(TAG, "nm_common_webview_close is not found. nm_common_webview.xml is modified?");
            return;
        }
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "User Click : closeButton");
                // Closing goes through the dialog itself, so any cleanup it does on close also
                // runs.
                dialog.close();
            }
        });
    }

    /**
     * 타이틀바에 대한 설정 및 초기화를 진행합니다.
     */
    private void initTitleBar() {
        titlebarLayout = (LinearLayout)dialog.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_common_webview_titlebar"));
        if (titlebarLayout == null) {
            Log.w(TAG, "nm_common_webview_titlebar is not found. nm_common_webview.xml is modified?");
            return;
        }

        // A missing title text view returns before visibility is set, which leaves the title bar
        // as the layout declares it.
        titleTextView = (TextView)dialog.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_common_webview_title"));
        if (titleTextView == null) {
            Log.w(TAG, "nm_common_webview_title is not found. nm_common_webview.xml is modified?");
            return;
        }

        // The title bar is shown only when a configuration exists and asks for it; a null
        // configuration hides it.
        if (configuration != null && configuration.isUseTitleBar()) {
            titlebarLayout.setVisibility(View.VISIBLE);
        } else {
            titlebarLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 테두리에 대한 설정 및 초기화를 진행합니다.
     */
    private void initStroke() {
        // Falls back to #FFCC00 when the configuration is null or gives a null or empty color
        // string.
        String strokeColor = configuration == null ? null : configuration.getStrokeColor();
        if (TextUtils.isEmpty(strokeColor)) {
            strokeColor = "#FFCC00";
        }

        // 타이틀바를 사용 중인 경우
        if (configuration != null && configuration.isUseTitleBar()) {
            // The title stroke line is colored only when the title bar is used; returning here on
            // a missing view also skips the dimmed border below.
            View strokeView = dialog.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_common_webview_title_stroke_view"));
            if (strokeView == null) {
                Log.w(TAG, "nm_common_webview_stroke_view is not found. nm_common_webview.xml is modified?");
                return;
            }

            // Color.parseColor throws IllegalArgumentException, of which NumberFormatException is
            // a subclass, on a malformed color; both handlers apply the default so init goes on.
            try {
                // 선 색상 지정
                strokeView.setBackgroundColor(Color.parseColor(strokeColor));
            } catch (NumberFormatException e) {
                strokeView.setBackgroundColor(Color.parseColor("#FFCC00"));
            } catch (IllegalArgumentException e) {
                strokeView.setBackgroundColor(Color.parseColor("#FFCC00"));
            }
        }

        // 배경을 어둡게 처리하는 경우
        if (configuration != null && configuration.isUseDim()) {
            View dimmedStrokeView = dialog.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_common_webview_dimmed_stroke_view"));
            if (dimmedStrokeView == null) {
                Log.w(TAG, "nm_common_webview_dimmed_stroke_view is not found. nm_common_webview.xml is modified?");
                return;
            }

            // The dimmed frame's border width is 6.0 dp passed with the dialog context to
            // Utils.dpToPixel; the cast below requires that view's background to be a
            // GradientDrawable.
            int strokeWidth = Utils.dpToPixel(6.0f, dialog.getContext());
            GradientDrawable background = (GradientDrawable)dimmedStrokeView.getBackground();
            if (background != null) {
                try {
                    // 선 두께 및 색상 지정
                    background.setStroke(strokeWidth, Color.parseColor(strokeColor));
                } catch (NumberFormatException e) {
                    background.setStroke(strokeWidth, Color.parseColor("#FFCC00"));
                } catch (IllegalArgumentException e) {
                    background.setStroke(strokeWidth, Color.parseColor("#FFCC00"));
                }
            }
        }
    }

    /**
     * 좌측 하단에 있는 백 버튼에 대한 설정 및 초기화를 진행합니다.
     */
    private void initFloatingBack() {
        floatingBackButton = (Button)dialog.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_common_webview_floating_back"));
        if (floatingBackButton == null) {
            Log.w(TAG, "floatingBackButton is not found. nm_common_webview.xml is modified?");
            return;
        }

        // Goes back only when the WebView has history; otherwise the click does nothing.
        floatingBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "User Click : floatingBackButton");
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                }
            }
        });

        if (configuration != null) {
            // 배경을 어둡게 처리하지 않고 투데이 창 닫기를 사용하는 경우 하단 여백 지정
            if (!configuration.isUseDim() && configuration.isUseNotShowToday()) {
                // The cast requires the button's parent to be a LinearLayout; the 16 is in pixels,
                // since layout margins are pixel values.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)floatingBackButton.getLayoutParams();
                params.bottomMargin = 16;
                floatingBackButton.setLayoutParams(params);
            }

            // Here the button is only ever made visible, never hidden, and only when the WebView
            // already has back history at this moment.
            if (configuration.isUseFloatingBackButton()
                    && webView != null && webView.canGoBack()) {
                floatingBackButton.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * 하단에 있는 컨트롤러 바에 대한 설정 및 초기화를 진행합니다.
     */
    private void initController() {
        // Each lookup in this method returns early on a miss, so one missing button leaves it and
        // every later button unwired and null, and the visibility block at the end is skipped.
        controllerLayout = (LinearLayout)dialog.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_common_webview_controller"));
        if (controllerLayout == null) {
            Log.w(TAG, "nm_common_webview_controller is not found. nm_common_webview.xml is modified?");
            return;
        }

        backPressedButton = (ImageButton)dialog.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_common_webview_backpressed"));
        if (backPressedButton == null) {
            Log.w(TAG, "nm_common_webview_backpressed is not found. nm_common_webview.xml is modified?");
            return;
        }

        backPressedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "User Click : backPressedButton");
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                }
            }
        });

        forwardButton = (ImageButton)dialog.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_common_webview_forward"));
        if (forwardButton == null) {
            Log.w(TAG, "nm_common_webview_forward is not found. nm_common_webview.xml is modified?");
            return;
        }

        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "User Click : forwardButton");
                if (webView != null && webView.canGoForward()) {
                    webView.goForward();
                }
            }
        });

        refreshButton = (ImageButton)dialog.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_common_webview_refresh"));
        if (refreshButton == null) {
            Log.w(TAG, "nm_common_webview_refresh is not found. nm_common_webview.xml is modified?");
            return;
        }

        // Reloading swaps refresh for stop, so the bar offers stop while the page loads.
        refreshButton.setOnClickListener(new View.OnClickListener() {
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

        stopButton = (ImageButton)dialog.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_common_webview_stop"));
        if (stopButton == null) {
            Log.w(TAG, "nm_common_webview_stop is not found. nm_common_webview.xml is modified?");
            return;
        }

        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "User Click : stopButton");
                if (webView != null) {
                    // Stopping swaps back, so refresh is offered again; the null checks cover a
                    // button that failed lookup.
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

        browserButton = (ImageButton)dialog.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_common_webview_browser"));
        if (browserButton == null) {
            Log.w(TAG, "nm_common_webview_browser is not found. nm_common_webview.xml is modified?");
            return;
        }

        browserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "User Click : browserButton");
                if (webView != null) {
                    // Opens the WebView's current URL, not the dialog's starting URL; a null or
                    // empty URL makes the click a no-op.
                    String url = webView.getUrl();
                    if (!TextUtils.isEmpty(url)){
                        try {
                            // If no app can handle the URI, ActivityNotFoundException is caught
                            // and only printed, and the dialog stays open.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            activity.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        shareButton = (ImageButton)dialog.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_common_webview_share"));
        if (shareButton == null) {
            Log.w(TAG, "nm_common_webview_share is not found. nm_common_webview.xml is modified?");
            return;
        }

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "User Click : shareButton");
                if (webView != null) {
                    String url = webView.getUrl();
                    if (!TextUtils.isEmpty(url)) {
                        try {
                            // The URL goes out as plain text through ACTION_SEND, with the same
                            // empty-URL and no-handler behavior as the browser button.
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

        // Each flag of the controller bar configuration enables or disables its button; the
        // buttons stay in the layout either way.
        if (configuration != null && configuration.isUseControllerBar()) {
            controllerLayout.setVisibility(View.VISIBLE);

            if (configuration.getControllerBarConfiguration().isUseBack()) {
                backPressedButton.setEnabled(true);
            } else {
                backPressedButton.setEnabled(false);
            }

            if (configuration.getControllerBarConfiguration().isUseForward()) {
                forwardButton.setEnabled(true);
            } else {
                forwardButton.setEnabled(false);
            }

            // Both branches show stop and hide refresh, the state for a page that is still
            // loading; the flag decides only whether the pair can be pressed.
            if (configuration.getControllerBarConfiguration().isUseRefresh()) {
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

            if (configuration.getControllerBarConfiguration().isUseBrowser()) {
                browserButton.setEnabled(true);
            } else {
                browserButton.setEnabled(false);
            }

            if (configuration.getControllerBarConfiguration().isUseShare()) {
                shareButton.setEnabled(true);
            } else {
                shareButton.setEnabled(false);
            }
        } else {
            controllerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * WebView 위에 표시되는 ProgressBar에 대한 설정 및 초기화를 진행합니다.
     */
    private void initProgressBar() {
        // A missing progress bar returns here, before any margin is applied or the bar is hidden.
        progressBar = (ProgressBar)dialog.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_common_webview_progressbar"));
        if (progressBar == null) {
            Log.w(TAG, "nm_common_webview_progressbar is not found. nm_common_webview.xml is modified?");
            return;
        }

        if (configuration != null && configuration.isUseTitleBar()) {
            // The cast requires a FrameLayout parent. With the title bar shown, the top margin
            // grows by the title view's declared height: margin 0 and height 120 give 120, putting
            // the bar just under the title.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)progressBar.getLayoutParams();
            params.topMargin += titleTextView.getLayoutParams().height;
            progressBar.setLayoutParams(params);
        }

        // The bar starts hidden whether or not the title bar is used.
        progressBar.setVisibility(View.GONE);
    }

    /**
     * 투데이 창 닫기의 텍스트 뷰 표시 여부를 설정합니다.
     */
    private void initNotShowToday() {
        notShowToday = (RelativeLayout)dialog.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_common_webview_not_show_today"));
        if (notShowToday == null) {
            Log.w(TAG, "nm_common_webview_not_show_today is not found. nm_common_webview.xml is modified?");
            return;
        }

        // The row is shown only when the configuration asks for it; the checkbox and label below
        // are wired even when the row is hidden.
        if (configuration != null && configuration.isUseNotShowToday()) {
            notShowToday.setVisibility(View.VISIBLE);
        } else {
            notShowToday.setVisibility(View.GONE);
        }

        notShowTodayCheckBox = (CheckBox)dialog.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_common_webview_checkbox"));
        if (notShowTodayCheckBox == null) {
            Log.w(TAG, "nm_common_webview_checkbox is not found. nm_promotion_v2_view.xml is modified?");
            return;
        }
        // A checkbox click saves a record for today, then closes the dialog whether or not a
        // record was saved.
        notShowTodayCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The record is written only when the WebView has a non-empty current URL, but the
                // stored url is dialog.getUrl(), the dialog's own URL, not the page now shown.
                if (webView != null && !TextUtils.isEmpty(webView.getUrl())) {
                    // yyyyMMdd gives eight digits, four for the year and two each for month and
                    // day, in the default locale and time zone.
                    String today = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
                    JSONObject data = new JSONObject();
                    try {
                        data.put("date", today);
                        data.put("url", dialog.getUrl());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    Log.v(TAG, "User clicked checkbox. save info.\n" + data);
                    // The saved record holds the keys date and url, in that shape.
                    CommonWebViewDataManager.saveTransaction(activity.getApplicationContext(), data);
                }

                dialog.close();
            }
        });

        notShowTodayTextView = (TextView)dialog.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_common_webview_textview"));
        if (notShowTodayTextView == null) {
            Log.w(TAG, "nm_common_webview_textview is not found. nm_promotion_v2_view.xml is modified?");
            return;
        }
        if (resourceContext != null) {
            try {
                // The label text is looked up by name in resourceContext; a missing resource is
                // printed, and the layout's own text remains, as it does when the string is empty.
                String text = resourceContext.getString(Utils.getStringId(resourceContext, "nm_common_webview_not_show_today"));
                if (!TextUtils.isEmpty(text)) {
                    notShowTodayTextView.setText(text);
                }
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }
        // Tapping the label behaves exactly like tapping the checkbox: save today's record when
        // the WebView has a URL, then close.
        notShowTodayTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView != null && !TextUtils.isEmpty(webView.getUrl())) {
                    String today = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
                    JSONObject data = new JSONObject();
                    try {
                        data.put("date", today);
                        data.put("url", dialog.getUrl());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    Log.v(TAG, "User clicked checkbox. save info.\n" + data);
                    CommonWebViewDataManager.saveTransaction(activity.getApplicationContext(), data);
                }

                dialog.close();
            }
        });
    }

    /**
     * 에러 화면에 대한 설정 및 초기화를 진행한다.
     */
    private void initErrorView() {
        // The error layout is only prepared here; its visibility is not changed in this class.
        errorView = dialog.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_common_webview_error_layout"));
        if (errorView == null) {
            Log.w(TAG, "nm_common_webview_error_layout is not found. nm_common_webview.xml is modified?");
            return;
        }

        // The message is expected as the second child of the error layout. It is replaced only
        // when at least two children exist and that child is a TextView, and the cast needs
        // errorView to be a ViewGroup.
        if (((ViewGroup)errorView).getChildCount() >= 2) {
            View childView = ((ViewGroup)errorView).getChildAt(1);
            if (childView != null && childView instanceof TextView) {
                if (resourceContext != null) {
                    try {
                        String noticeViewMessage = resourceContext.getString(Utils.getStringId(resourceContext, "nm_uiview_network_error"));

                        if (!TextUtils.isEmpty(noticeViewMessage)) {
                            ((TextView)childView).setText(noticeViewMessage);
                        }
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Tapping anywhere on the error view reloads the WebView, the one retry path this class
        // wires.
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v(TAG, "errorView click");
                if (webView != null) {
                    webView.reload();
                }
            }
        });
    }

    /**
     * WebView에 대한 설정 및 초기화를 진행합니다.
     */
    private void initWebView() {
        webViewView = (FrameLayout)dialog.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_common_webview_webview"));
        // Returning here also skips the full-screen container setup below.
        if (webViewView == null) {
            Log.w(TAG, "nm_common_webview_webview is not found. nm_common_webview.xml is modified?");
            return;
        }
        if (webView != null) {
            // A view can have only one parent, and addView throws IllegalStateException otherwise,
            // so the WebView is first removed from any earlier parent; that cast assumes a
            // FrameLayout.
            if (webView.getParent() != null) {
                ((FrameLayout)webView.getParent()).removeView(webView);
            }
            
            // Index 0 puts the WebView first among the frame's children, so any other children of
            // that frame are drawn over it.
            webViewView.addView(webView, 0);
        }

        FrameLayout container = (FrameLayout) dialog.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_common_webview_Frame"));
        if (container == null) {
            Log.w(TAG, "nm_common_webview_Frame is not found. nm_common_webview.xml is modified?");
            return;
        }
        // The full-screen frame is moved into the outer container the same way, but added last, so
        // it lies above the container's other children.
        if (fullScreenView != null) {
            if (fullScreenView.getParent() != null) {
                ((FrameLayout) fullScreenView.getParent()).removeView(fullScreenView);
            }

            container.addView(fullScreenView);
        }
    }

    /**
     * Returns the WebView given to the constructor, even when layout setup was skipped.
     */
    public WebView getWebView() {
        return webView;
    }

    /**
     * The view getters from here on return fields filled by initLayout. Each is null if its lookup
     * failed, if an earlier lookup in the same step returned early, or if the dialog was null.
     */
    public FrameLayout getWebViewFrameLayout() {
        return webViewView;
    }

    /**
     * Returns the frame given to the constructor; it sits in the container only when initWebView
     * reached that step.
     */
    public FrameLayout getFullScreenView() {
        return fullScreenView;
    }

    /**
     * Hidden after init; the caller must show it and hide it again around page loads.
     */
    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public LinearLayout getControllerLayout() {
        return controllerLayout;
    }

    public ImageButton getBackPressedButton() {
        return backPressedButton;
    }

    public ImageButton getForwardButton() {
        return forwardButton;
    }

    public ImageButton getRefreshButton() {
        return refreshButton;
    }

    /**
     * Only one of stop and refresh is visible at a time once either is clicked, so callers
     * switching them should keep that pairing.
     */
    public ImageButton getStopButton() {
        return stopButton;
    }

    public Button getFloatingBackButton() {
        return floatingBackButton;
    }

    /**
     * Its visibility reflects configuration.isUseTitleBar() only when both title views were found.
     */
    public LinearLayout getTitlebarLayout() {
        return titlebarLayout;
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    public View getErrorView() {
        return errorView;
    }

    /**
     * Returns the row layout, not the checkbox or label inside it.
     */
    public RelativeLayout getNotShowToday() {
        return notShowToday;
    }

    public Button getCloseButton() {
        return closeButton;
    }
}
