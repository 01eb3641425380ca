/*
 * Shows a queue of promotions in one full-screen dialog, one at a time. Each promotion is either a
 * live WebView page or a cached HTML file whose img and anchor tags are turned into native
 * ImageViews. The constructor filters the supplied JSON promotions by location, by the per-day
 * opt-out record and, for image types, by cache and heap checks, then sorts them by ascending
 * priority. open() checks the list and shows the dialog, and onCreate builds the clients, link
 * WebView, layout and per-promotion views before loading every WebView URL at once. currentIndex
 * indexes promotionList, viewList and viewLoadErrorList alike, and close() advances it until the
 * last promotion, then cancels the dialog. Clicks in pages and on images are routed by custom
 * schemes and bracketed markers to deep links, purchases, external activities or the in-dialog
 * link WebView, with click, close and attribution logs sent along the way.
 */
package com.zalvovan.uiview.v2.promotion;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.UIView;
import com.zalvovan.analytics.ReferralReceiver;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.uiview.v2.Promotion;
import com.zalvovan.uiview.v2.PromotionViewConfiguration;
import com.zalvovan.util.CookieHelper;
import com.zalvovan.util.DialogUtility;
import com.zalvovan.util.Utils;

import java.io.File;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>
 * @설명 : WebView와 ImageView를 처리하는 Dialog <br />
 *        Java Script를 사용할 수 있다.
 * </pre>
 */
public class PromotionDialog extends Dialog {

    /**
     * Load state kept per entry of viewLoadErrorList. None is the start value, Loading is set when
     * shouldOverrideUrlLoading sees a navigation, LoadFail is set by onReceivedError, and
     * LoadSuccess is set by onPageFinished unless the entry is already LoadFail, so a failed load
     * stays failed through its own finish callback.
     */
    private enum ViewState {
        None, Loading, LoadSuccess, LoadFail
    }

    /**
     * URLs starting with this prefix are consumed by the dialog, both in WebViews and on image
     * clicks; with host click and path /deeplink, the url query parameter is started as a deep
     * link, and any other host or path is swallowed without action.
     */
    public static final String PROMOTION_SCHEME = "promotion";
    /**
     * URLs starting with this prefix are consumed too; with host click, the productCode query
     * parameter is passed to purchase(), which builds a purchase deep link together with
     * trackingId.
     */
    public static final String COMMONWEBSHOP_SCHEME = "commonwebshop";
    /**
     * Host that both custom schemes must carry before anything is done with the URL.
     */
    public static final String CLICK_HOST = "click";

    /**
     * Path that a promotion-scheme click URL needs before its url parameter is started as a deep
     * link; it is compared with Uri.getPath(), which includes the leading slash.
     */
    public static final String DEEPLINK_PATH = "/deeplink";

    private static final String TAG = PromotionDialog.class.getName();

    /**
     * Extra percentage of the main view height that a single image must exceed before the down UI
     * is shown, used when the session gives no parseable scrollablePercent; with 35 and a 1000 px
     * main view, an image must be taller than 1350 px.
     */
    private final int DEFAULT_DOWN_UI_PERCENT = 35;
    /**
     * Shared position into promotionList, viewList and viewLoadErrorList; it starts at 0 and is
     * only ever increased, by showNextWebView.
     */
    private int currentIndex;              // 현재 보고 있는 WebView의 Index
    /**
     * Location code a promotion's webViewLoc field must equal to be kept by
     * getAvailablePromotionList; it is also passed into every click and close log.
     */
    private int webViewLocation;           // WebView의 Location
    private String gameUrl;                // GMC를 구분하기 위한 gameUrl
    private String playerID;               // PlayerID
    /**
     * Set once in the constructor and passed unchanged to every purchase deep link opened from
     * this dialog, so all purchases started in one dialog share it.
     */
    private String trackingId;             // 구매 딥링크에서 사용할 TrackingID
    /**
     * Read from the configuration in each initViews call and decides whether the dimmed or the
     * plain layout is inflated.
     */
    private boolean useDim;

    /**
     * Captured from the activity's decor view in the constructor and put back on the dialog window
     * in onWindowFocusChanged when immersive mode is NONE.
     */
    private int systemUiVisibility;        // 시스템바 정보를 가지고 있는 변수
    private View mainView;                 // 다이얼로그 전체 View
    private FrameLayout fullScreenView;    // 동영상이 재생되기 위해 사용될 View
    private FrameLayout linkWebViewFrame;  // 링크 WebView가 보여지는 View
    private FrameLayout webViewLayout;     // WebView가 추가되는 View
    private ScrollView imageViewScrollView; // 이미지뷰가 추가되는 ScrollView
    private LinearLayout imageViewLayout;  // 이미지뷰가 추가되는 Layout
    private View errorView;                 // 페이지 로딩 에러가 났을때 보여줄 View
    private LinearLayout controllerLayout; // 컨트롤러바 View
    private LinearLayout titlebarLayout;   // 타이틀바 View
    private Button closeButton;            // 닫기 버튼
    private TextView titleTextView;        // 페이지 타이틀 TextView
    private ImageButton backPressedButton; // 페이지 BackPressed 버튼
    private ImageButton forwardButton;     // 페이지 Forward 버튼
    private ImageButton refreshButton;     // 페이지 Refresh 버튼
    private ImageButton stopButton;        // 페이지 Stop 버튼
    private ImageButton browserButton;     // 브라우저에서 보기 버튼
    private ImageButton shareButton;       // 공유하기 버튼
    private Button floatingBackButton;     // 플로팅 Back 버튼
    /**
     * Shown or hidden per promotion from its todayEnableFlag; initCheckBoxLayout and
     * showNextWebView both toggle it.
     */
    private RelativeLayout checkBoxLayout; // 오늘 됴안 그만보기 CheckBox Layout
    private CheckBox checkBox;             // 오늘 됴안 그만보기 CheckBox
    /**
     * Tapping this text checks the box before calling close(), so processDoNotShowToday saves the
     * opt-out for the promotion being left.
     */
    private TextView doNotShowTodayTextView; // 오늘 됴안 그만보기를 처리할 TextView
    private ProgressBar progressBar;       // ProgressBar
    /**
     * Created once in createWebView and moved into the newly inflated linkWebViewFrame by every
     * initViews call; image promotions open their link targets here instead of leaving the dialog.
     */
    private WebView linkWebView;           // 링크 처리를 위한 WebView

    /**
     * Application context, used for files, cookies and attribution calls; the activity field is
     * what is used for AlertDialogs, new views and startActivity.
     */
    private Context context;               // Application Context;
    private Activity activity;             // Activity. 여기서 브라우저 등을 연다.
    private WebViewClient webViewClient;   // 웹뷰의 이벤트 처리를 위한 WebViewClient
    private WebChromeClient webChromeClient; // 웹뷰의 경고창 등을 처리하기 위한 webChromeClient

    /**
     * Filled by onPageFinished with each URL that finished after a failure; showCurrentView
     * compares the next WebView's URL against it to show errorView at once. Entries are appended
     * and never removed.
     */
    private ArrayList<String> errorPromotionUrlList; // 에러가 난 프로모션 Url List.
    /**
     * Kept in the same order as viewList: initPromotionViews inserts into both at index 0 in the
     * same step, so an index found by getIndex also addresses this list.
     */
    private List<ViewState> viewLoadErrorList;       // 각 webView의 error 정보를 가지고 있는 List
    private List<JSONObject> promotionList;          // 확인해야할 프로모션 list
    private List<View> viewList;               // WebView Instance
    /**
     * Every bitmap decoded by setImageViewData is kept here so clearImageViewData can recycle them
     * when the image promotion is left or the configuration changes.
     */
    private List<Bitmap> currentBitmap;        // 현재 보여지고 있는 bitmap을 가지고 있는 List
    private List<ImageView> currentImageView;  // 현재 보여지고있는 imageview 객체를 가지고 있는 List

    private final UIView.UIViewListener uiViewListener;             // UIView에서 구현한 UIViewListener
    /**
     * Compiled once; "https{0,1}" matches http or https, and checkValidProtocol uses the first
     * match to put back a missing colon after the scheme.
     */
    private Pattern protocolPattern;            // protocolPattern
    private PromotionViewConfiguration configuration; // 프로모션 Configuration
    private boolean isErrorViewEnable;   // 에러뷰 활성화 여부를 체크한다.
    /**
     * Output of each checkHeapSize call, read immediately afterwards as BitmapFactory
     * inSampleSize; 1 decodes at full size and 2 halves both dimensions.
     */
    private int bitmapSamplingValue;     // 이미지 리사징 값
    /**
     * Set by dismiss() when onClosed is sent, so the listener hears it at most once; close() then
     * returns true without advancing or cancelling again.
     */
    private boolean closeCallbackOnceFlag;   // onClosed 콜백이 두번 호출되지 않게 하기 위함
    /**
     * True from setLinkWebViewUI until the next close(); while true, click handlers and controls
     * act on linkWebView when the current view is the image layout.
     */
    private boolean isShowLinkWebView; // 현재 링크 WebView를 보여주고 있는 상태인가?
    /**
     * Set together with isShowLinkWebView and cleared by the first onPageFinished of the link
     * WebView, which clears its history at that moment.
     */
    private boolean isClearLinkViewHistory; // 링크 WebView를 보여준건 클리어 히스토리 처리를 해 유저가 들어온 웹사이트로는 가지 못하도록 컨트롤한다.

    /**
     * <pre>
     * @설명 : 생성자. 보여줄 수 있는 프로모션 리스트를 구성하고 우선순위로 정렬한다.
     * @param activity Activity
     * @param listener View listener for Dialog events
     * </pre>
     */
    public PromotionDialog(Activity activity, int webViewLocation, int themeResId, List<JSONObject> promotionList,
                           String gameUrl, String playerID, PromotionViewConfiguration configuration, UIView.UIViewListener listener) {
        // The activity is used as the dialog's context with the given theme; the window it creates
        // is then configured before any content is set.
        super(activity, themeResId);

        // Window features have to be requested before content is set, which is why the no-title
        // request happens here in the constructor and not after setContentView in initViews.
        Window window = getWindow();
        if(window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
            // A ColorDrawable of 0 is fully transparent, so only the layout's own views are drawn
            // over the activity.
            window.setBackgroundDrawable(new ColorDrawable(0)); // 뒤에 비치는 배경을 제거한다.
            // With ADJUST_PAN the window is panned, not resized, when the soft keyboard opens over
            // a form in a promotion page.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }

        this.activity = activity;
        // The activity reference is kept for dialogs, views and starting activities; the
        // application context from it serves files, cookies and network calls.
        this.context = activity.getApplicationContext();
        this.uiViewListener = listener;

        this.gameUrl = gameUrl;
        this.webViewLocation = webViewLocation;
        this.playerID = playerID;
        this.configuration = configuration;

        // find() on this pattern returns the first "http" or "https" anywhere in the string;
        // greedy matching prefers "https" where the s is present.
        this.protocolPattern = Pattern.compile("https{0,1}");
        this.bitmapSamplingValue = 1;
        this.currentBitmap = new ArrayList<Bitmap>();
        this.currentImageView = new ArrayList<ImageView>();
        this.errorPromotionUrlList = new ArrayList<String>();
        this.viewLoadErrorList = new ArrayList<ViewState>();
        this.viewList = new ArrayList<View>();

        // Filtering runs in the constructor, before any view exists, so image checks such as
        // cached files and heap room use only the activity and files dir. The resulting list is
        // sorted by priority at the end of the constructor; Collections.sort is stable, so equal
        // priorities keep their input order.
        this.promotionList = getAvailablePromotionList(webViewLocation, promotionList);

        this.currentIndex = 0;
        this.isErrorViewEnable = false;
        this.closeCallbackOnceFlag = false;
        this.isShowLinkWebView = false;
        this.isClearLinkViewHistory = false;

        // A random UUID has 36 characters with 4 dashes, so this leaves 32 uppercase hex
        // characters, unique per dialog.
        trackingId = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ENGLISH);
        // getSystemUiVisibility needs API 11, so below that systemUiVisibility stays 0 and is
        // never read, since onWindowFocusChanged has the same guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            systemUiVisibility = activity.getWindow().getDecorView().getSystemUiVisibility();
        }

        // 우선순위를 따라 진행하기 위함.
        Collections.sort(this.promotionList, new PromotionPriorityCompare());
    }

    /**
     * Build order matters. The clients must exist before createWebView and initPromotionViews
     * attach them; createWebView must come before initViews so the link WebView and fullscreen
     * frame can be placed in the new layout; initViews must come before initPromotionViews because
     * WebViews are added to webViewLayout; loading comes last so every view and client is wired
     * first.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        // WebView들 생성
        this.initWebViewClient();
        this.initWebChromeClient();
        this.createWebView();

        // 기본 Views 초기화
        this.initViews();

        // Only acts below API 11, where session cookies are put for each promotion URL before any
        // page is requested by loadWebViews.
        this.setCookiesForGingerbread();

        // WebView들의 초기화
        this.initPromotionViews();

        // WebView load
        this.loadWebViews();
    }

    /**
     * Public but not an override: the owner must call it after a configuration change. initViews
     * re-inflates the layout and carries visibility, enabled state and text over from the old
     * views; the current bitmaps are then recycled and showCurrentView rebuilds the image layout
     * or moves the current WebView into the new webViewLayout.
     */
    public void onConfigurationChanged() {
        initViews();

        // Bitmaps are recycled before showCurrentView decodes them again through setImageLayout,
        // so two full sets are not held at once.
        clearImageViewData();
        showCurrentView();
    }

    /**
     * Each time the dialog window regains focus the system UI flags are set again: with NONE the
     * flags captured from the activity in the constructor are restored, with USE sticky immersive
     * fullscreen with hidden navigation is applied, and any other mode leaves them as they are.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // setting system UI visibility options again
            if (hasFocus) {
                PromotionViewConfiguration.ImmersiveMode useImmersiveSticky = configuration.getUseImmersiveSticky();
                if (useImmersiveSticky == PromotionViewConfiguration.ImmersiveMode.NONE) {
                    getWindow().getDecorView().setSystemUiVisibility(systemUiVisibility);
                } else if (useImmersiveSticky == PromotionViewConfiguration.ImmersiveMode.USE) {
                    // for 4.4 KitKat  [Hide navigation bars - sticky immersive mode]
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                }
            }
        }
    }

    /**
     * Reached directly from code or through cancel() in close(). After sending onClosed once, it
     * empties the main view and drops the link WebView and fullscreen frame references, so
     * initViews will not attach them again and onShowCustomView refuses new custom views.
     */
    @Override
    public void dismiss() {
        // Closed by close() or from code (Promotion.close, onDestroy): the listener hears onClosed once.
        if (isShowing() && !closeCallbackOnceFlag) {
            closeCallbackOnceFlag = true;
            if (uiViewListener != null) uiViewListener.onClosed();
        }

        if (mainView != null) {
            ((ViewGroup) mainView).removeAllViews();
        }

        // With fullScreenView null, onShowCustomView hands any new custom view straight back
        // through its callback.
        linkWebView = null;
        fullScreenView = null;

        super.dismiss();
    }

    /**
     * <pre>
     * @설명 : WebView를 Open한다.
     * @return 성공/실패 여부가 담겨있는 문자열.
     * </pre>
     */
    public String open() {
        Log.v(TAG, "open. promotionList size : " + promotionList.size());
        Log.d(TAG, "promotionList: " + promotionList);

        // Three outcomes: an empty list and a failed checkPromotionList both call onFailed and
        // return the same failure message; otherwise the dialog is shown, onOpened fires, and the
        // popup-view log and the attribution open log for index 0 are sent.
        String result = null;
        if (promotionList.size() > 0) {

            boolean isReadyOpen = this.checkPromotionList();

            if (!isReadyOpen) {
                Log.d(TAG, "WebViewPopup failed");

                if (uiViewListener != null) uiViewListener.onFailed();
                result = "There is no data to show WebView";
            } else {
                // The first show() runs onCreate, which builds every view and starts loading every
                // WebView, so loading begins only once the dialog opens.
                this.show();
                Log.d(TAG, "WebViewPopup opened");

                if (uiViewListener != null) uiViewListener.onOpened();

                PromotionLog.showPopupView();
                sendAttributionOpenLog(getCurrentPromotion());
                result = "WebView has been opened successfully";
            }
        } else {
            Log.v(TAG, "open. showUrls size is 0");
            Log.d(TAG, "WebViewPopup failed");

            // 보여질 URL이 하나도 없다.
            if (uiViewListener != null) uiViewListener.onFailed();
            result = "There is no data to show WebView";
        }
        return result;
    }

    /**
     * The back key is routed through close(), so it moves to the next promotion when one is left
     * instead of dismissing the whole dialog.
     */
    @Override
    public void onBackPressed() {
        close();
    }

    /**
     * <pre>
     * @설명 : WebView를 Close한다.
     * @return 더이상 보여줄 WebView가 없으면 true, 있으면 false
     * </pre>
     */
    public boolean close() {
        // Returns false only when another promotion was shown. Every call first hides and blanks
        // the link WebView, scrolls the image list to the top and recycles bitmaps; then it either
        // advances, records the opt-out, sends the close log, or, on the last promotion, blanks
        // it, records the same, cancels the dialog and clears the promotion singleton's called
        // flag.
        boolean result = false;

        // This reset runs on every close, so a link opened from one image promotion never carries
        // over to the next promotion.
        if (linkWebViewFrame != null) {
            linkWebViewFrame.setVisibility(View.GONE);
            isShowLinkWebView = false;
            isClearLinkViewHistory = false;
            if (linkWebView != null) {
                linkWebView.loadUrl("about:blank");
            }
        }

        imageViewScrollView.smoothScrollTo(0, 0);
        clearImageViewData();

        // Both are captured before showNextWebView increments currentIndex, so the opt-out and the
        // close log below refer to the promotion being left.
        JSONObject currentPromotion = getCurrentPromotion();
        View currentView = getCurrentView();

        // setDownUiVisibility only acts in landscape; in portrait this call does nothing.
        setDownUiVisibility(View.GONE);

        // 보여줄 layout이 더 있을때
        if (currentIndex < (promotionList.size() - 1)) {
            // 오늘 그만 보기 처리
            processDoNotShowToday(currentPromotion);

            // Example: with three promotions, at index 1 the test 1 < 2 holds, so this branch runs
            // and index 2 is shown next; at index 2 the test fails and one of the other branches
            // runs.
            sendWebViewCloseLog(currentPromotion);
            PromotionLog.showPopupView();

            showNextWebView();
        } else if (true == closeCallbackOnceFlag) {
            // Reached when dismiss() already sent onClosed, for example after the dialog was
            // dismissed from code; close() then only reports that nothing is left.
            result = true;
        }
        // 모든 webView를 다 닫았을때
        else {
            // Loading about:blank stops the last WebView's page, including any media, before the
            // dialog is cancelled.
            if (currentView != null && currentView instanceof WebView) {
                ((WebView) currentView).loadUrl("about:blank");
            }

            // 오늘 그만 보기 처리
            processDoNotShowToday(currentPromotion);

            sendWebViewCloseLog(currentPromotion);
            // cancel() dismisses the dialog, which runs the dismiss() override above and sends
            // onClosed once.
            this.cancel();
            Log.d(TAG, "WebViewPopup closed");

            // Clears the in-progress flag on the promotion singleton so another promotion can be
            // called after this dialog ends.
            Promotion.getInstance().setIsCalledPromotion(false);
            result = true;
        }

        return result;
    }

    /**
     * Returns null once currentIndex is not below the list size, which is the case for an empty
     * list.
     */
    private JSONObject getCurrentPromotion() {
        return promotionList.size() <= currentIndex ? null : promotionList.get(currentIndex);
    }

    /**
     * Returns null when viewList has no entry at currentIndex, which includes the time before
     * initPromotionViews has filled it.
     */
    private View getCurrentView() {
        return viewList.size() <= currentIndex ? null : viewList.get(currentIndex);
    }

    /**
     * <pre>
     * @설명 : WebView를 초기화한다.
     * </pre>
     */
    private void initPromotionViews() {
        // Walks promotionList from last to first and inserts each view at index 0, so viewList
        // ends up in promotionList order; every image-type promotion gets the same shared
        // imageViewLayout entry. A matching None state is inserted for each so both lists stay
        // index-aligned.
        viewList = new ArrayList<View>();
        for (int i = promotionList.size() - 1; i >= 0; i--) {
            JSONObject promotion = promotionList.get(i);

            // Only the value "0" marks the image type; any other value, including a missing field
            // which optString reads as an empty string, produces a WebView.
            if (!promotion.optString("webViewTypeCd").equals("0")) {
                // WebView 생성
                WebView webView = new WebView(activity);

                FrameLayout.LayoutParams viewsLayoutParams = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                webView.setLayoutParams(viewsLayoutParams);

                // Java Script 사용
                webView.getSettings().setJavaScriptEnabled(true);
                // Below API 21 multiple windows are supported, so window.open and target=_blank
                // requests reach onCreateWindow, which reloads the URL in this same WebView; from
                // API 21 on support is off and such links load in place.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    webView.getSettings().setSupportMultipleWindows(true);
                } else {
                    webView.getSettings().setSupportMultipleWindows(false);
                }

                // setTextZoom exists from API 14; fixing it at 100 keeps page text at its designed
                // size.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    WebSettings webViewSetting = webView.getSettings();
                    webViewSetting.setTextZoom(100);
                }

                webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

                // WebViewClient 등록
                webView.setWebViewClient(webViewClient);

                // WebChromeClient 등록
                webView.setWebChromeClient(webChromeClient);

                // Each WebView is added to webViewLayout while the loop walks backwards, so the
                // first promotion's WebView is added last and sits on top of the frame.
                webViewLayout.addView(webView);

                // WebView 인스턴스를 가지고 있는 List
                viewList.add(0, webView);
                // Inserted at index 0 in the same step as the view, which keeps this list aligned
                // with viewList.
                viewLoadErrorList.add(0, ViewState.None);

                // 세션의 디바이스 정보와 게임 토큰을 쿠키로 등록해준다.
                String url = promotion.optString("fileUrl");

                // Cookies for the session's device info plus the game token under the key
                // NMGameToken are put for the host part of fileUrl before any page is loaded.
                SessionImpl sessionImpl = SessionImpl.getInstance();

                Map<String, String> map = sessionImpl.getZalvovanSDeviceInfo();
                map.put("NMGameToken", sessionImpl.getGameToken());

                // context = ApplicationContext
                Context context = ActivityManager.getInstance().getApplicationContext();
                // getDomain gives host and port, or null when fileUrl has no "://".
                String domain = getDomain(url);
                Log.v(TAG, "set cookie " + domain);
                CookieHelper.setCookies(context, domain, map);

                // Show할때 보이게 해주기 위해 현재 GONE 처리 해준다.
                webView.setVisibility(View.GONE);
            }
            // ImageView의 경우. 이미지뷰 Layout을 참조시킨다.
            else {
                // Image promotions all map to the one imageViewLayout; its children are rebuilt by
                // setImageViewData each time one becomes current.
                viewList.add(0, imageViewLayout);
                viewLoadErrorList.add(0, ViewState.None);
            }
        }

        // On the first onCreate currentIndex is 0, so this sets up the first promotion's screen;
        // the rest stay hidden until showNextWebView.
        View currentView = getCurrentView();
        if (currentView != null) {
            // 현재 보여져야되는 부분이 WebView일때
            if (currentView instanceof WebView) {
                // isErrorViewEnable lets onPageFinished swap mainView for errorView when the
                // current WebView fails; image promotions turn it off until a link WebView is
                // opened.
                isErrorViewEnable = true;

                currentView.setVisibility(View.VISIBLE);
                if (webViewLayout.getVisibility() != View.VISIBLE) {
                    webViewLayout.setVisibility(View.VISIBLE);
                }

                if (imageViewScrollView.getVisibility() != View.GONE) {
                    imageViewScrollView.setVisibility(View.GONE);
                }

                this.setControllerBar(true);
                this.setTitle((WebView) currentView);
                this.setBackForward((WebView) currentView);
                this.setFloatingBack((WebView) currentView);
                this.setRefresh();
            }
            // ImageView
            else {
                // Image promotions have no page history, so error swapping is turned off and the
                // controller buttons are disabled below unless the link WebView is showing.
                isErrorViewEnable = false;

                JSONObject currentPromotion = getCurrentPromotion();

                // fileData 가져오기
                String fileData = PromotionDataManager.getFileData(activity, getFileNameFromUrl(currentPromotion));

                // fileData set
                this.setImageViewData(fileData, imageViewLayout);

                // 일단 GONE Webview
                if (webViewLayout.getVisibility() != View.GONE) {
                    webViewLayout.setVisibility(View.GONE);
                }

                if (imageViewScrollView.getVisibility() != View.VISIBLE) {
                    imageViewScrollView.setVisibility(View.VISIBLE);
                }

                // When the link WebView is showing, the title and controller buttons set for it
                // are left in place.
                if (!isShowLinkWebView) {
                    this.setTitleZalvovanText();
                    this.setControllerBar(false);
                }
            }

            // The progress bar starts hidden here; onPageStarted shows it again only for the
            // current WebView.
            if (progressBar.getVisibility() != View.GONE) {
                progressBar.setVisibility(View.GONE);
            }

            if (mainView.getVisibility() != View.VISIBLE) {
                mainView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * <pre>
     * @설명 : 다음 WebView를 보여주기 위해 준비한다.
     * </pre>
     */
    private void showNextWebView() {
        // Order matters: the current view is unloaded and detached, the index moves on, the new
        // view is shown, and only then are the attribution log and the checkbox set up for the new
        // promotion.
        Log.d(TAG, "WebViewPopup " + currentIndex + "'s popUp closed");

        closeCurrentView();

        currentIndex++;

        showCurrentView();

        // "오늘 그만 보기"의 초기화
        JSONObject currentPromotion = getCurrentPromotion();
        // Only reached from close() when index + 1 is still inside the list, so the promotion read
        // here is not null.
        sendAttributionOpenLog(currentPromotion);

        // The checkbox is unchecked for each new promotion so an opt-out never carries over from
        // the previous one.
        checkBox.setChecked(false);
        // A missing todayEnableFlag reads as an empty string and keeps the checkbox visible,
        // matching initCheckBoxLayout's default of Y.
        if (currentPromotion.optString("todayEnableFlag").equals("N")) {
            checkBoxLayout.setVisibility(View.GONE);
        } else {
            checkBoxLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * <pre>
     * @설명 : 현재 WebView를 닫고 다음 WebView를 보여주기위해 준비작업을 한다.
     * </pre>
     */
    private void closeCurrentView() {
        // The WebView that is left is hidden, blanked and removed from its parent but stays in
        // viewList, so the indexes of later promotions do not shift; for an image promotion the
        // shared layout is emptied instead.
        View currentView = getCurrentView();

        if (currentView != null) {
            // WebView 일때
            if (currentView instanceof WebView) {
                // 현재 보여주는 WebView를 GONE 처리
                currentView.setVisibility(View.GONE);
                ((WebView) currentView).loadUrl("about:blank");

                // 부모에서 WebView를 제거한다.
                FrameLayout parent = (FrameLayout) currentView.getParent();
                // The parent is cast to FrameLayout because promotion WebViews are only ever added
                // to webViewLayout.
                parent.removeView(currentView);
            }
            // ImageView 일때
            else {
                ((ViewGroup) currentView).removeAllViews();
            }
        }
    }

    /**
     * <pre>
     * @설명 : 현재 WebView 또는 ImageView를 보여준다.
     * </pre>
     */
    private void showCurrentView() {
        // For a WebView, its current URL is checked against errorPromotionUrlList: on a match
        // mainView is hidden and errorView shown, otherwise the WebView is moved into the current
        // webViewLayout and shown. For the image layout, setImageLayout rebuilds its images or
        // closes.
        View currentView = getCurrentView();
        if (currentView != null) {
            if (currentView instanceof WebView) {
                if (imageViewScrollView.getVisibility() != View.GONE) {
                    imageViewScrollView.setVisibility(View.GONE);
                }

                // Every WebView was loaded in onCreate, so a page that already failed in the
                // background is caught here and shown as an error at once.
                String url = ((WebView) currentView).getUrl();
                boolean isError = false;
                for (String errorUrl : errorPromotionUrlList) {
                    Log.v(TAG, "errorUrl : " + errorUrl);
                    Log.v(TAG, "url : " + url);

                    if (url.equals(errorUrl)) {
                        isError = true;
                        break;
                    }
                }

                Log.v(TAG, "isError : " + isError);

                if (isError) {
                    if (mainView.getVisibility() != View.GONE) {
                        mainView.setVisibility(View.GONE);
                    }

                    if (webViewLayout.getVisibility() != View.GONE) {
                        webViewLayout.setVisibility(View.GONE);
                    }

                    if (errorView.getVisibility() != View.VISIBLE) {
                        errorView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (mainView.getVisibility() != View.VISIBLE) {
                        mainView.setVisibility(View.VISIBLE);
                    }

                    if (webViewLayout.getVisibility() != View.VISIBLE) {
                        webViewLayout.setVisibility(View.VISIBLE);
                    }

                    if (errorView.getVisibility() != View.GONE) {
                        errorView.setVisibility(View.GONE);
                    }

                    // Moving the WebView from whatever frame holds it into the current
                    // webViewLayout matters after onConfigurationChanged inflated a new layout;
                    // when it is already there it is simply removed and added again.
                    if (currentView.getParent() != null) {
                        FrameLayout parent = (FrameLayout) currentView.getParent();
                        parent.removeView(currentView);
                        webViewLayout.addView(currentView);
                    }
                }

                currentView.setVisibility(View.VISIBLE);

                // 한번이라도 WebView 로딩에 성공했을때에만 UP/Down UI를 보여준다.
                ViewState viewState = viewLoadErrorList.get(currentIndex);
                // viewLoadErrorList shares indexes with viewList, so this reads the state of the
                // view being shown.
                if (ViewState.LoadSuccess == viewState) {
                    setDownUiVisibility(View.VISIBLE);
                }

                this.setControllerBar(true);
                this.setTitle((WebView) currentView);
                this.setBackForward((WebView) currentView);
                this.setFloatingBack((WebView) currentView);
                this.setRefresh();
            } else {
                if (imageViewScrollView.getVisibility() != View.VISIBLE) {
                    imageViewScrollView.setVisibility(View.VISIBLE);
                }

                if (webViewLayout.getVisibility() != View.GONE) {
                    webViewLayout.setVisibility(View.GONE);
                }

                if (errorView.getVisibility() != View.GONE) {
                    errorView.setVisibility(View.GONE);
                }

                // setImageLayout may call close(), which in turn advances to the next promotion or
                // cancels the dialog.
                this.setImageLayout();

                if (!isShowLinkWebView) {
                    this.setTitleZalvovanText();
                    this.setControllerBar(false);
                }
            }
        }
    }


    /**
     * <pre>
     * @설명 : 이미지레이아웃을 세팅한다.
     * </pre>
     */
    private void setImageLayout() {
        // For a WebView-type promotion, or an image promotion whose cached HTML is empty, close()
        // is called, which moves on to the next promotion or cancels; otherwise the images are
        // rebuilt after the next layout pass.
        JSONObject currentPromotion = getCurrentPromotion();
        if (currentPromotion != null) {
            // WebView 타입
            if (!currentPromotion.optString("webViewTypeCd").equals("0")) {
                this.close();
            }
            // 이미지뷰 타입
            else {
                // fileData 가져오기
                String fileData = PromotionDataManager.getFileData(activity, getFileNameFromUrl(currentPromotion));

                // fileData set
                if (TextUtils.isEmpty(fileData)) {
                    this.close();
                } else {
                    isErrorViewEnable = false;
                    this.setImageViewData(fileData, imageViewLayout);
                }
            }
        }
    }

    /**
     * <pre>
     * @설명 : 컨트롤러바 enable/disable
     * @param enable
     * </pre>
     */
    private void setControllerBar(boolean enable) {
        // Only buttons the controller configuration turns on are touched, and browser and share
        // are never changed here; image promotions pass false so back, forward, refresh and stop
        // are inert until the link WebView opens.
        if (configuration.isUseControllerBar()) {
            if (configuration.getControllerBarConfiguration().isUseBack()) {
                backPressedButton.setEnabled(enable);
            }
            if (configuration.getControllerBarConfiguration().isUseForward()) {
                forwardButton.setEnabled(enable);
            }
            if (configuration.getControllerBarConfiguration().isUseRefresh()) {
                refreshButton.setEnabled(enable);
                stopButton.setEnabled(enable);
            }
        }
    }

    /**
     * Image promotions have no page title, so a fixed title string is shown when the configuration
     * uses a title bar; otherwise the title bar and text are hidden.
     */
    private void setTitleZalvovanText() {
        if (configuration.isUseTitleBar()) {
            titlebarLayout.setVisibility(View.VISIBLE);
            titleTextView.setVisibility(View.VISIBLE);
            titleTextView.setText("Zalvovan");
        } else {
            titlebarLayout.setVisibility(View.GONE);
            titleTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the link WebView with the same JavaScript, window and client settings as promotion
     * WebViews, apart from text zoom, plus a black, hidden full-size frame for fullscreen custom
     * views. Both exist before any layout and are placed into it by initViews.
     */
    private void createWebView() {
        linkWebView = new WebView(activity);

        LinearLayout.LayoutParams viewsLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        linkWebView.setLayoutParams(viewsLayoutParams);

        // Java Script 사용
        linkWebView.getSettings().setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            linkWebView.getSettings().setSupportMultipleWindows(true);
        } else {
            linkWebView.getSettings().setSupportMultipleWindows(false);
        }

        linkWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        // WebViewClient 등록
        linkWebView.setWebViewClient(webViewClient);

        // WebChromeClient 등록
        linkWebView.setWebChromeClient(webChromeClient);

        // fullScreenView receives HTML5 fullscreen views from onShowCustomView; it is GONE until
        // one is shown.
        fullScreenView = new FrameLayout(activity);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        fullScreenView.setLayoutParams(layoutParams);
        fullScreenView.setBackgroundColor(Color.BLACK);
        fullScreenView.setVisibility(View.GONE);
    }

    /**
     * <pre>
     * @설명 : 뷰 초기화
     * </pre>
     */
    private void initViews() {
        // Inflates the content view from scratch on each call. Each init method looks up its view
        // in the new layout and, when a view from an earlier inflation is held, copies visibility,
        // enabled state or text across, so repeated calls keep the UI state. Lookups that fail
        // only log warnings and leave the old field value.
        useDim = configuration.isUseDim();

        if (useDim) {
            // The layout is resolved by name through Utils.getResourceId at run time, so the
            // dimmed and plain layouts must both define every view id looked up below.
            setContentView(Utils.getResourceId(activity.getApplicationContext(), "layout", "nm_promotion_v2_dimmed_view"));
        } else {
            setContentView(Utils.getResourceId(activity.getApplicationContext(), "layout", "nm_promotion_v2_view"));
        }

        initMainView();

        initCloseButton();

        initTitleBar();

        initStorkeView();

        // On the first call viewList is still empty, so initFloatingBack finds no current view and
        // hides the button when floating back is configured.
        initFloatingBack();

        initErrorView();

        initWebViewLayout();

        initImageViewScrollView();

        initImageViewLayout();

        initLinkWebView();

        initController();

        initProgressBar();

        initCheckBoxLayout();

        initCheckBox();

        initDoNotShowTodayTextView();

    }

    private void initMainView() {
        // A missing main view is only logged; later code such as showCurrentView and
        // checkDownUiVisible uses mainView, the latter with a null check.
        mainView = findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_promotion_v2_layout"));
        if (null == mainView) {
            Log.w(TAG, "nm_promotion_v2_layout is not found. nm_promotion_v2_view.xml is modified?");
        }
    }

    /**
     * Visibility comes first from the configuration and is then overridden by the previous title
     * bar's visibility when re-inflating; the previous title text is copied as well. If either
     * view is missing, the old references stay in place.
     */
    private void initTitleBar() {
        LinearLayout tempTitlebarLayout
                = (LinearLayout) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_promotion_v2_titlebar"));
        if (null == tempTitlebarLayout) {
            Log.w(TAG, "nm_promotion_v2_titlebar is not found. nm_promotion_v2_view.xml is modified?");
            return;
        }

        TextView tempTitleTextView = (TextView) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_promotion_v2_title"));

        if (null == tempTitleTextView) {
            Log.w(TAG, "nm_promotion_v2_title is not found. nm_promotion_v2_view.xml is modified?");
            return;
        }

        if (configuration.isUseTitleBar()) {
            tempTitlebarLayout.setVisibility(View.VISIBLE);

        } else {
            tempTitlebarLayout.setVisibility(View.GONE);
        }

        if (titlebarLayout != null) {
            tempTitlebarLayout.setVisibility(titlebarLayout.getVisibility());
        }

        titlebarLayout = tempTitlebarLayout;

        if (titleTextView != null) {
            tempTitleTextView.setText(titleTextView.getText());
        }

        titleTextView = tempTitleTextView;
    }

    /**
     * The configured stroke color is parsed with Color.parseColor; an empty value or one it cannot
     * parse falls back to the fixed hex default. The color is applied as the title stroke
     * background and, in the dimmed layout, as a 6 dp stroke on the dimmed frame's
     * GradientDrawable background.
     */
    private void initStorkeView() {
        String strokeColor = configuration.getStrokeColor();
        if (TextUtils.isEmpty(strokeColor)) {
            strokeColor = "#FFCC00"; // 노란색으로 표시한다.
        }

        View titleStrokeView = findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_promotion_v2_title_stroke_view"));
        if (null == titleStrokeView) {
            Log.w(TAG, "nm_promotion_v2_title_stroke_view is not found. nm_promotion_v2_view.xml is modified?");
            return;
        } else {
            try {
                int color = Color.parseColor(strokeColor);
                titleStrokeView.setBackgroundColor(color);
            } catch (NumberFormatException e) {
                int color = Color.parseColor("#FFCC00");
                titleStrokeView.setBackgroundColor(color);
            } catch (IllegalArgumentException e) {
                int color = Color.parseColor("#FFCC00");
                titleStrokeView.setBackgroundColor(color);
            }
        }

        if (configuration.isUseDim()) {
            View dimmedStrokeView = findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_promotion_v2_dimmed_stroke_view"));

            if (null == dimmedStrokeView) {
                Log.w(TAG, "nm_promotion_v2_dimmed_stroke_view is not found. nm_promotion_v2_view.xml is modified?");
                return;
            } else {
                int dpToPixel = Utils.dpToPixel(6.0f, getContext());
                // The cast requires the dimmed stroke view's background to be a GradientDrawable,
                // as the dimmed layout defines it.
                GradientDrawable gd = (GradientDrawable) dimmedStrokeView.getBackground();

                try {
                    int color = Color.parseColor(strokeColor);
                    gd.setStroke(dpToPixel, color);
                } catch (NumberFormatException e) {
                    int color = Color.parseColor("#FFCC00");
                    gd.setStroke(dpToPixel, color);
                } catch (IllegalArgumentException e) {
                    int color = Color.parseColor("#FFCC00");
                    gd.setStroke(dpToPixel, color);
                }
            }
        }
    }

    /**
     * Besides finding webViewLayout, this moves fullScreenView from its old frame into the new
     * nm_promotion_v2_Frame so fullscreen video covers the freshly inflated layout; a view can
     * have only one parent, so it must be removed from the old one first.
     */
    private void initWebViewLayout() {
        webViewLayout = (FrameLayout) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_promotion_v2_webview_framelayout"));
        if (null == webViewLayout) {
            Log.w(TAG, "nm_promotion_v2_webview_framelayout is not found. nm_promotion_v2_view.xml is modified?");
        }

        FrameLayout nm_promotion_v2_Frame = (FrameLayout) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_promotion_v2_Frame"));

        // After dismiss() has nulled fullScreenView nothing is attached here.
        if (null != fullScreenView) {
            if (fullScreenView.getParent() != null) {
                FrameLayout parent = (FrameLayout) fullScreenView.getParent();
                parent.removeView(fullScreenView);
            }
            nm_promotion_v2_Frame.addView(fullScreenView);
        }
    }

    private void initImageViewScrollView() {
        imageViewScrollView = (ScrollView) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_promotion_v2_imageview_scrollview"));
        if (null == imageViewScrollView) {
            Log.w(TAG, "nm_promotion_v2_imageview_scrollview is not found. nm_promotion_v2_view.xml is modified?");
        }
    }

    private void initImageViewLayout() {
        imageViewLayout = (LinearLayout) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_promotion_v2_imageview_layout"));
        if (null == imageViewLayout) {
            Log.w(TAG, "nm_promotion_v2_imageview_layout is not found. nm_promotion_v2_view.xml is modified?");
        }
    }

    /**
     * Places the link WebView into the new frame in the same way as the fullscreen frame, then
     * restores the frame's visibility from isShowLinkWebView so an open link survives
     * re-inflation.
     */
    private void initLinkWebView() {
        linkWebViewFrame = (FrameLayout) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_promotion_v2_view_link_webview"));
        if (null == linkWebViewFrame) {
            Log.w(TAG, "nm_promotion_v2_view_link_webview is not found. nm_promotion_v2_view.xml is modified?");
            return;
        }

        if (linkWebView != null) {
            if (linkWebView.getParent() != null) {
                FrameLayout parent = (FrameLayout) linkWebView.getParent();
                parent.removeView(linkWebView);
            }
            linkWebViewFrame.addView(linkWebView);
        }

        if (isShowLinkWebView) {
            linkWebViewFrame.setVisibility(View.VISIBLE);
        } else {
            linkWebViewFrame.setVisibility(View.GONE);
        }
    }

    /**
     * The click handler steps back in the current WebView or, for an image promotion with the link
     * WebView showing, in the link WebView; it does nothing when there is no history.
     */
    private void initFloatingBack() {
        Button tempFloatingBackButton
                = (Button) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_promotion_v2_floating_back"));
        if (null == tempFloatingBackButton) {
            Log.w(TAG, "floatingBackButton is not found. nm_promotion_v2_view.xml is modified?");
            return;
        }

        tempFloatingBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View currentView = getCurrentView();

                if (null != currentView) {
                    // WebView 일때
                    if (currentView instanceof WebView) {
                        Log.d(TAG, "User Click : floatingBackButton");

                        WebView webView = (WebView) currentView;
                        if (webView.canGoBack()) {
                            webView.goBack();
                        }
                    } else if (isShowLinkWebView && linkWebView != null && linkWebView.getVisibility() == View.VISIBLE) {
                        Log.d(TAG, "User Click : floatingBackButton");

                        if (linkWebView.canGoBack()) {
                            linkWebView.goBack();
                        }
                    }
                }
            }
        });


        // Initial visibility: when floating back is configured, the button is shown if the
        // relevant WebView can go back and hidden when there is no current view; in every other
        // case the layout's default applies.
        if (configuration.isUseFloatingBackButton()) {
            View currentView = getCurrentView();
            if (null != currentView) {
                if (currentView instanceof WebView) {
                    WebView webView = (WebView) currentView;
                    if (webView.canGoBack()) {
                        tempFloatingBackButton.setVisibility(View.VISIBLE);
                    }
                } else if (isShowLinkWebView && linkWebView != null && linkWebView.getVisibility() == View.VISIBLE) {
                    if (linkWebView.canGoBack()) {
                        tempFloatingBackButton.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                tempFloatingBackButton.setVisibility(View.GONE);
            }
        }

        // In the plain layout, when the do-not-show-today row is shown for the current promotion
        // (flag Y or missing), the button's bottom margin is set to 16 pixels; the cast requires
        // the button's parent to be a LinearLayout.
        if (!configuration.isUseDim()) {
            JSONObject currentPromotion = getCurrentPromotion();
            if (currentPromotion != null) {
                if (currentPromotion.optString("todayEnableFlag", "Y").equals("Y")) {
                    final LinearLayout.LayoutParams linearLayoutParams
                            = (LinearLayout.LayoutParams) tempFloatingBackButton.getLayoutParams();

                    linearLayoutParams.bottomMargin = 16;
                    tempFloatingBackButton.setLayoutParams(linearLayoutParams);
                }
            }
        }

        // State copied from the button of the previous inflation wins over everything set above.
        if (floatingBackButton != null) {
            tempFloatingBackButton.setVisibility(floatingBackButton.getVisibility());
            tempFloatingBackButton.setEnabled(floatingBackButton.isEnabled());
        }

        floatingBackButton = tempFloatingBackButton;
    }

    /**
     * Visibility and enabled state are carried over from the previous error view so an error
     * screen stays up across re-inflation.
     */
    private void initErrorView() {
        View tempErrorView = findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_promotion_v2_view_error_layout"));
        if (null == tempErrorView) {
            Log.w(TAG, "nm_promotion_v2_view_error_layout is not found. nm_promotion_v2_view.xml is modified?");
        }

        if (errorView != null) {
            tempErrorView.setVisibility(errorView.getVisibility());
            tempErrorView.setEnabled(errorView.isEnabled());
        }

        errorView = tempErrorView;
    }

    /**
     * The close button runs close(), which shows the next promotion when one remains instead of
     * dismissing the dialog.
     */
    private void initCloseButton() {
        closeButton = (Button) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_promotion_v2_view_close"));
        if (null == closeButton) {
            Log.w(TAG, "nm_promotion_v2_view_close is not found. nm_promotion_v2_view.xml is modified?");
        } else {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    close();
                }
            });
        }
    }

    /**
     * Wires back, forward, refresh, stop, browser and share. Each handler acts on the current
     * WebView, or on the link WebView when an image promotion has it open. A missing view logs and
     * returns at once, leaving every later button without a new listener and its field pointing at
     * the previous inflation's view.
     */
    private void initController() {
        LinearLayout tempControllerLayout
                = (LinearLayout) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_promotion_v2_controller"));
        if (null == tempControllerLayout) {
            Log.w(TAG, "nm_promotion_v2_controller is not found. nm_promotion_v2_view.xml is modified?");
            return;
        }

        ImageButton tempBackPressedButton
                = (ImageButton) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_promotion_v2_backpressed"));
        if (null == tempBackPressedButton) {
            Log.w(TAG, "nm_promotion_v2_backpressed is not found. nm_promotion_v2_view.xml is modified?");
            return;
        }

        // Back and forward only move when the WebView has history in that direction;
        // setBackForward keeps their enabled state in step after each page start and finish.
        tempBackPressedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View currentView = getCurrentView();

                if (null != currentView) {
                    // WebView 일때
                    if (currentView instanceof WebView) {
                        Log.d(TAG, "User Click : backPressedButton");

                        WebView webView = (WebView) currentView;
                        if (webView.canGoBack()) {
                            webView.goBack();
                        }

                    }
                    // ImageView 일때
                    else if (isShowLinkWebView && linkWebView != null && linkWebView.getVisibility() == View.VISIBLE) {
                        Log.d(TAG, "User Click : backPressedButton");

                        if (linkWebView.canGoBack()) {
                            linkWebView.goBack();
                        }
                    }
                }
            }
        });

        ImageButton tempForwardButton
                = (ImageButton) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_promotion_v2_forward"));
        if (null == tempForwardButton) {
            Log.w(TAG, "nm_promotion_v2_forward is not found. nm_promotion_v2_view.xml is modified?");
            return;
        }

        tempForwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View currentView = getCurrentView();

                if (null != currentView) {
                    // WebView 일때
                    if (currentView instanceof WebView) {
                        Log.d(TAG, "User Click : forwardButton");

                        WebView webView = (WebView) currentView;
                        if (webView.canGoForward()) {
                            webView.goForward();
                        }

                    }
                    // ImageView 일때
                    else if (isShowLinkWebView && linkWebView != null && linkWebView.getVisibility() == View.VISIBLE) {
                        Log.d(TAG, "User Click : forwardButton");

                        if (linkWebView.canGoForward()) {
                            linkWebView.goForward();
                        }
                    }
                }
            }
        });

        ImageButton tempRefreshButton
                = (ImageButton) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_promotion_v2_refresh"));
        if (null == tempRefreshButton) {
            Log.w(TAG, "nm_promotion_v2_refresh is not found. nm_promotion_v2_view.xml is modified?");
            return;
        }

        tempRefreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View currentView = getCurrentView();

                if (null != currentView) {
                    // WebView 일때
                    if (currentView instanceof WebView) {
                        Log.d(TAG, "User Click : refreshButton");

                        WebView webView = (WebView) currentView;
                        if (webView != null) {
                            webView.reload();
                            // Reload swaps refresh for stop; onPageFinished calls setRefresh,
                            // which swaps them back.
                            refreshButton.setVisibility(View.GONE);
                            stopButton.setVisibility(View.VISIBLE);
                        }
                    }
                    // ImageView 일때
                    else if (isShowLinkWebView && linkWebView != null && linkWebView.getVisibility() == View.VISIBLE) {
                        Log.d(TAG, "User Click : refreshButton");

                        linkWebView.reload();
                        refreshButton.setVisibility(View.GONE);
                        stopButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        ImageButton tempStopButton
                = (ImageButton) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_promotion_v2_stop"));
        if (null == tempStopButton) {
            Log.w(TAG, "nm_promotion_v2_stop is not found. nm_promotion_v2_view.xml is modified?");
            return;
        }

        // Stopping swaps stop for refresh at once, since no page-finished callback may follow to
        // do it.
        tempStopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View currentView = getCurrentView();

                if (null != currentView) {
                    // WebView 일때
                    if (currentView instanceof WebView) {
                        Log.d(TAG, "User Click : stopButton");

                        WebView webView = (WebView) currentView;
                        if (webView != null) {
                            webView.stopLoading();
                            stopButton.setVisibility(View.GONE);
                            refreshButton.setVisibility(View.VISIBLE);
                        }
                    }
                    // ImageView 일때
                    else if (isShowLinkWebView && linkWebView != null && linkWebView.getVisibility() == View.VISIBLE) {
                        Log.d(TAG, "User Click : stopButton");

                        linkWebView.stopLoading();
                        stopButton.setVisibility(View.GONE);
                        refreshButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        ImageButton tempBrowserButton
                = (ImageButton) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_promotion_v2_browser"));
        if (null == tempBrowserButton) {
            Log.w(TAG, "nm_promotion_v2_browser is not found. nm_promotion_v2_view.xml is modified?");
            return;
        }

        tempBrowserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View currentView = getCurrentView();

                if (null != currentView) {
                    Log.d(TAG, "User Click : browserButton");

                    // URL source: the current WebView's URL, the link WebView's URL, or the image
                    // promotion's fileUrl; an empty result opens nothing. The URL is opened with
                    // ACTION_VIEW outside the dialog.
                    String currentUrl = "";
                    // WebView 일때
                    if (currentView instanceof WebView) {
                        WebView webView = (WebView) currentView;
                        currentUrl = webView.getUrl();
                    }
                    // ImageView 일때
                    else {
                        if (isShowLinkWebView) {
                            currentUrl = linkWebView.getUrl();
                        } else {
                            JSONObject currentPromotion = getCurrentPromotion();
                            currentUrl = currentPromotion.optString("fileUrl", "");
                        }
                    }

                    if (!TextUtils.isEmpty(currentUrl)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(currentUrl));
                        activity.startActivity(intent);
                    }
                }
            }
        });

        ImageButton tempShareButton
                = (ImageButton) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_promotion_v2_share"));
        if (null == tempShareButton) {
            Log.w(TAG, "nm_promotion_v2_share is not found. nm_promotion_v2_view.xml is modified?");
            return;
        }

        // Shares the same URL choice as the browser button as plain text through ACTION_SEND,
        // without a chooser.
        tempShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View currentView = getCurrentView();
                if (null != currentView) {
                    Log.d(TAG, "User Click : shareButton");

                    String currentUrl = "";
                    // WebView 일때
                    if (currentView instanceof WebView) {
                        WebView webView = (WebView) getCurrentView();
                        currentUrl = webView.getUrl();
                    }
                    // ImageView 일때
                    else {
                        if (isShowLinkWebView) {
                            currentUrl = linkWebView.getUrl();
                        } else {
                            JSONObject currentPromotion = getCurrentPromotion();
                            currentUrl = currentPromotion.optString("fileUrl", "");
                        }
                    }

                    if (!TextUtils.isEmpty(currentUrl)) {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.putExtra(Intent.EXTRA_TEXT, currentUrl);
                        intent.setType("text/plain");
                        activity.startActivity(intent);
                    }
                }
            }
        });

        // With the controller bar on, each button's enabled state follows its own configuration
        // flag.
        if (configuration.isUseControllerBar()) {
            tempControllerLayout.setVisibility(View.VISIBLE);

            if (configuration.getControllerBarConfiguration().isUseBack()) {
                tempBackPressedButton.setEnabled(true);
            } else {
                tempBackPressedButton.setEnabled(false);
            }
            if (configuration.getControllerBarConfiguration().isUseForward()) {
                tempForwardButton.setEnabled(true);
            } else {
                tempForwardButton.setEnabled(false);
            }
            // Both branches show stop and hide refresh; they differ only in whether the pair is
            // enabled.
            if (configuration.getControllerBarConfiguration().isUseRefresh()) {
                tempStopButton.setVisibility(View.VISIBLE);
                tempRefreshButton.setVisibility(View.GONE);

                tempStopButton.setEnabled(true);
                tempRefreshButton.setEnabled(true);
            } else {
                tempStopButton.setVisibility(View.VISIBLE);
                tempRefreshButton.setVisibility(View.GONE);

                tempStopButton.setEnabled(false);
                tempRefreshButton.setEnabled(false);
            }
            if (configuration.getControllerBarConfiguration().isUseBrowser()) {
                tempBrowserButton.setEnabled(true);
            } else {
                tempBrowserButton.setEnabled(false);
            }
            if (configuration.getControllerBarConfiguration().isUseShare()) {
                tempShareButton.setEnabled(true);
            } else {
                tempShareButton.setEnabled(false);
            }
        } else {
            tempControllerLayout.setVisibility(View.GONE);
        }

        // When re-inflating, the previous views' visibility and enabled state override the
        // configuration defaults set above, one view at a time.
        if (controllerLayout != null) {
            tempControllerLayout.setVisibility(controllerLayout.getVisibility());
            tempControllerLayout.setEnabled(controllerLayout.isEnabled());
        }

        controllerLayout = tempControllerLayout;

        if (backPressedButton != null) {
            tempBackPressedButton.setVisibility(backPressedButton.getVisibility());
            tempBackPressedButton.setEnabled(backPressedButton.isEnabled());
        }

        backPressedButton = tempBackPressedButton;

        if (forwardButton != null) {
            tempForwardButton.setVisibility(forwardButton.getVisibility());
            tempForwardButton.setEnabled(forwardButton.isEnabled());
        }

        forwardButton = tempForwardButton;

        if (refreshButton != null) {
            tempRefreshButton.setVisibility(refreshButton.getVisibility());
            tempRefreshButton.setEnabled(refreshButton.isEnabled());
        }

        refreshButton = tempRefreshButton;

        if (stopButton != null) {

            tempStopButton.setVisibility(stopButton.getVisibility());
            tempStopButton.setEnabled(stopButton.isEnabled());
        }

        stopButton = tempStopButton;

        if (browserButton != null) {
            tempBrowserButton.setVisibility(browserButton.getVisibility());
            tempBrowserButton.setEnabled(browserButton.isEnabled());
        }

        browserButton = tempBrowserButton;

        if (shareButton != null) {
            tempShareButton.setVisibility(shareButton.getVisibility());
            tempShareButton.setEnabled(shareButton.isEnabled());
        }

        shareButton = tempShareButton;
    }

    /**
     * The progress bar starts visible or hidden from the configuration, then takes the previous
     * bar's visibility when re-inflating.
     */
    private void initProgressBar() {
        ProgressBar tempProgressBar = (ProgressBar) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_promotion_v2_progressbar"));
        if (null == tempProgressBar) {
            Log.w(TAG, "nm_promotion_v2_progressbar is not found. nm_promotion_v2_view.xml is modified?");
        }

        if (configuration.isUseProgressBar()) {
            tempProgressBar.setVisibility(View.VISIBLE);
        } else {
            tempProgressBar.setVisibility(View.GONE);
        }

        if (progressBar != null) {
            tempProgressBar.setVisibility(progressBar.getVisibility());
            tempProgressBar.setEnabled(progressBar.isEnabled());
        }

        progressBar = tempProgressBar;
    }

    /**
     * A missing todayEnableFlag defaults to Y, so the row is shown unless the promotion sets N;
     * with no current promotion the layout's default stays.
     */
    private void initCheckBoxLayout() {
        checkBoxLayout = (RelativeLayout) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_promotion_v2_checkbox_layout"));
        if (null == checkBoxLayout) {
            Log.w(TAG, "nm_promotion_v2_checkbox_layout is not found. nm_promotion_v2_view.xml is modified?");
        } else {
            JSONObject currentPromotion = getCurrentPromotion();
            if (currentPromotion != null) {
                if (currentPromotion.optString("todayEnableFlag", "Y").equals("N")) {
                    checkBoxLayout.setVisibility(View.GONE);
                } else {
                    checkBoxLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * A tap toggles the checkbox before this listener runs, then close() saves the opt-out when
     * the box is now checked and moves on either way.
     */
    private void initCheckBox() {
        checkBox = (CheckBox) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_promotion_v2_checkbox"));
        if (null == checkBox) {
            Log.w(TAG, "nm_promotion_v2_checkbox is not found. nm_promotion_v2_view.xml is modified?");
        } else {
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    close();
                }
            });

        }
    }

    private void initDoNotShowTodayTextView() {
        doNotShowTodayTextView = (TextView) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_promotion_v2_textview"));
        if (null == doNotShowTodayTextView) {
            Log.w(TAG, "nm_promotion_v2_textview is not found. nm_promotion_v2_view.xml is modified?");
        } else {
            doNotShowTodayTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkBox != null) {
                        checkBox.setChecked(true);
                    }

                    close();
                }
            });
        }
    }

    /**
     * <pre>
     * @설명 : WebChromeClient 초기화
     * </pre>
     */
    private void initWebChromeClient() {
        // One chrome client is shared by all promotion WebViews and the link WebView. It shows
        // JavaScript alert and confirm boxes on the activity, feeds the progress bar, hosts at
        // most one fullscreen custom view and turns new-window requests into loads in the opening
        // WebView.
        webChromeClient = new WebChromeClient() {
            // The fullscreen view currently shown and the callback that must be told when it goes
            // away; both are set together in onShowCustomView.
            private View customView;
            private CustomViewCallback customViewCallback;

            // Returning true tells the WebView this handler deals with the dialog; the JsResult
            // must be confirmed or cancelled for the page's script to continue, so with no
            // activity, or a finishing one, it is cancelled at once.
            @Override
            public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {
                // Activity is null
                if (null == activity) {
                    Log.w(TAG, "onJsAlert. activity is null");
                    result.cancel();
                }
                // Activity is finishing
                else if (activity.isFinishing()) {
                    Log.w(TAG, "onJsAlert. activity is finishing");
                    result.cancel();
                }
                // OK
                else {
                    new AlertDialog.Builder(activity).setMessage(message)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    result.confirm();
                                }
                            }).create().show();
                }
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, final String message, final JsResult result) {
                // Activity is null
                if (null == activity) {
                    Log.w(TAG, "onJsConfirm. activity is null");
                    result.cancel();
                }
                // Activity is finishing
                else if (activity.isFinishing()) {
                    Log.w(TAG, "onJsConfirm. activity is finishing");
                    result.cancel();
                }
                // OK
                else {
                    // OK confirms, while Cancel and cancelling the dialog by back or outside touch
                    // both cancel, so every path answers the page.
                    new AlertDialog.Builder(activity)
                            .setMessage(message)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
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
                    }).create().show();
                }
                return true;
            }

            // Progress is only fed to a visible bar; setProgressBar resets it to 0 each time
            // visibility changes.
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                    progressBar.setProgress(newProgress);
                }
            }

            // Only one custom view can be shown: a second request, or any request after dismiss()
            // nulled fullScreenView, is refused at once through its callback.
            @Override
            public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
                Log.d(TAG, "onShowCustomView");

                if (customView != null) {
                    callback.onCustomViewHidden();
                    return;
                }

                if (null == fullScreenView) {
                    callback.onCustomViewHidden();
                }
                else {
                    fullScreenView.setVisibility(View.VISIBLE);
                    fullScreenView.addView(view);
                    customView = view;
                    customViewCallback = callback;
                }
            }

            // The requested orientation is ignored; the view is handled like the two-argument
            // call.
            @Override
            public void onShowCustomView(View view, int requestedOrientation, WebChromeClient.CustomViewCallback callback) {
                onShowCustomView(view, callback);
            }

            // Does nothing when no custom view is shown; otherwise it hides the frame, removes the
            // view, notifies the callback and clears customView so a new one can be shown.
            @Override
            public void onHideCustomView() {
                Log.d(TAG, "onHideCustomView");

                if (customView == null || null == fullScreenView) {
                    return;
                }
                fullScreenView.setVisibility(View.GONE);
                fullScreenView.removeView(customView);
                customViewCallback.onCustomViewHidden();
                customView = null;
            }

            // Only reached where multiple windows are supported, below API 21. A throwaway WebView
            // is handed back through the transport message; when it starts loading, that URL is
            // loaded into the opener instead and the throwaway is stopped and destroyed. Returning
            // true confirms the window was created.
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, final Message resultMsg) {
                Log.v(TAG, "onCreateWindow");

                final WebView currentWebView = view;
                WebView newWebView = new WebView(activity);

                newWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        currentWebView.loadUrl(url);
                        view.stopLoading();
                        view.destroy();
                    }
                });

                // The framework passes a WebViewTransport in resultMsg.obj; the new WebView must
                // be set on it before sendToTarget delivers it.
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWebView);

                resultMsg.sendToTarget();
                return true;
            }
        };
    }

    /**
     * <pre>
     * @설명 : WebViewClient 초기화
     * </pre>
     */
    private void initWebViewClient() {
        // One client is shared by all promotion WebViews and the link WebView; each callback
        // checks whether its view is the one on screen before touching shared controls, so
        // WebViews still loading in the background leave the UI alone.
        webViewClient = new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.v(TAG, "onPageStarted " + url);

                // Only the current WebView updates the progress bar, history buttons and stop
                // button; page starts in the link WebView do not pass this test.
                View currentView = getCurrentView();
                if (currentView != null && currentView instanceof WebView) {
                    WebView currentWebView = (WebView) currentView;
                    if (currentWebView == view) {
                        setProgressBar(View.VISIBLE);
                        setBackForward(view);
                        setFloatingBack(view);
                        setStop();
                    }
                }
                super.onPageStarted(view, url, favicon);
            }

            // Called for navigations in every WebView that uses this client. Each special case
            // returns true so the WebView does not load the URL itself; only the last branch can
            // let it load normally.
            @Override
            @SuppressLint("DefaultLocale")
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.v(TAG, "shouldOverrideUrlLoading " + url);

                boolean result = false;

                // For the link WebView getIndex returns -1, so no state is changed; promotion
                // WebViews move to Loading.
                setCurrentViewState(view, ViewState.Loading);

                JSONObject currentPromotion = getCurrentPromotion();
                // Promotions with priority 0 count as cross promotion, and every navigation in
                // them sends an app-click attribution.
                if (isCrossPromotionView(currentPromotion)) {
                    sendAppClick();
                }

                // promotion URL은 무조건 오버라이드 해줘야한다.
                if (url.startsWith(PROMOTION_SCHEME)) {
                    Uri uri = Uri.parse(url);
                    String host = uri.getHost();
                    if (CLICK_HOST.equals(host)) {
                        String path = uri.getPath();
                        if (DEEPLINK_PATH.equals(path)) {
                            String deepLinkUrl = uri.getQueryParameter("url");
                            if (!TextUtils.isEmpty(deepLinkUrl)) {
                                Uri deepLinkUri = Uri.parse(deepLinkUrl);
                                PromotionDeepLinkManager.startDeepLink(deepLinkUri);
                            } else {
                                Log.e(TAG, "click event: deeplink url is null");
                            }
                        }
                    }
                    result = true;
                } else if (url.startsWith(COMMONWEBSHOP_SCHEME)) {
                    Uri uri = Uri.parse(url);
                    String host = uri.getHost();
                    if (CLICK_HOST.equals(host)) {
                        purchase(uri);
                    }
                    result = true;
                } else if (url.startsWith("intent:")) {
                    Intent intent = null;
                    // intent: URLs are parsed into an Intent; BROWSABLE is added and the explicit
                    // component and selector are cleared, so the intent resolves only by its
                    // action, data and categories.
                    try {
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
                        // When no activity handles the intent, a browser_fallback_url extra is
                        // loaded in this WebView; without one, the store page for the intent's
                        // package is opened, and without a package the URL is simply consumed.
                        String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                        if (!TextUtils.isEmpty(fallbackUrl)) {
                            view.loadUrl(fallbackUrl);
                            return true;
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
                    result = true;
                } else if (url.startsWith("kakaotalk:")) {
                    // The URL is opened with ACTION_VIEW; when no installed app handles the
                    // scheme, the store page of a fixed package is opened instead.
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.kakao.talk")));
                    }
                    result = true;
                }
                // 보상 처리
                else if (url.startsWith("http://receiveRewardOk") || url.startsWith("http://receiverewardok")) {
                    if (uiViewListener != null) {
                        uiViewListener.onRewarded();
                    }

                    int subStart = url.indexOf("action=");
                    if (subStart > -1) {
                        String action = url.substring(subStart + "action=".length());
                        Log.v(TAG, "reload url : " + action);
                        view.loadUrl(action);
                    }
                    result = true;
                }
                // 런 처리
                else if (url.toLowerCase().contains("http://[run]".toLowerCase())) {
                    Log.d(TAG, "RUN WINDOW");

                    sendClickLog(currentPromotion);
                    String gameCode = url.substring("http://[run]".length());

                    // The run-or-install dialog gets the game URL, the code, the current
                    // promotion's adKey and close() as the callback.
                    DialogUtility.showRunorInstallGame(activity, gameUrl, gameCode, getAdKey(), new Runnable() {
                        @Override
                        public void run() {
                            close();
                        }
                    });
                    result = true;
                }
                // 새창 처리
                else if (url.toLowerCase().contains("http://[blankLink]".toLowerCase())) {
                    Log.d(TAG, "NEW WINDOW");

                    sendClickLog(currentPromotion);
                    String requestUrl = url.substring("http://[blankLink]".length());
                    requestUrl = checkValidProtocol(requestUrl);

                    startActivityFromUrl(requestUrl);
                    result = true;
                }
                // 유저ID 포함링크 처리
                else if (url.toLowerCase().contains("http://[userIdLink]".toLowerCase())) {
                    Log.d(TAG, "USERID WINDOW");

                    sendClickLog(currentPromotion);
                    String requestUrl = url.substring("http://[userIdLink]".length());
                    requestUrl = checkValidProtocol(requestUrl);
                    if (requestUrl.contains("?")) {
                        requestUrl += "&userId=" + Uri.encode(playerID);
                    } else {
                        requestUrl += "?userId=" + Uri.encode(playerID);
                    }

                    // When the current view is the image layout, for example because the click
                    // came from the link WebView, nothing is loaded.
                    View currentView = getCurrentView();
                    if (null != currentView) {
                        if (currentView instanceof WebView) {
                            ((WebView) currentView).loadUrl(requestUrl);
                        }
                    }
                    result = true;
                } else if (url.toLowerCase().contains("http://[selfLink]".toLowerCase())) {
                    Log.d(TAG, "CURRENT WINDOW");

                    sendClickLog(currentPromotion);
                    String requestUrl = url.substring("http://[selfLink]".length());
                    requestUrl = checkValidProtocol(requestUrl);
                    View currentView = getCurrentView();
                    if (null != currentView) {
                        if (currentView instanceof WebView) {
                            ((WebView) currentView).loadUrl(requestUrl);
                        }
                    }
                    result = true;
                } else if (url.contains("couponInput") || url.contains("couponinput")) {
                    // Clipboard text is handed to the page's inputApply function; JSONObject.quote
                    // makes a double-quoted literal with quotes escaped, so ab"c arrives as the
                    // string ab"c.
                    String clipData = Utils.getClipData(activity);
                    Log.v("clipData", clipData);

                    if (!TextUtils.isEmpty(clipData)) {
                        // 클립보드 내용을 JS 문자열 리터럴로 안전하게 이스케이프한다.
                        view.loadUrl("javascript:inputApply(" + JSONObject.quote(clipData) + ")");
                    } else {
                        Log.w(TAG, "clipData is null or empty");
                    }
                    result = true;
                }
                // 기본 처리
                else {
                    // A click is logged only when the target differs from the promotion's own
                    // fileUrl, ignoring case, so navigating back to the promotion page is not
                    // counted.
                    String curUrl = currentPromotion.optString("fileUrl", "");
                    if (!curUrl.equalsIgnoreCase(url)) {
                        Log.d(TAG, "DEFAULT WINDOW");

                        sendClickLog(currentPromotion);
                    }

                    // market URL은 따로 처리해준다.
                    if (url.contains("market://details?id=")) {
                        // Store details URLs are opened outside the dialog through
                        // startActivityFromUrl, with the referral added when there is an adKey.
                        startActivityFromUrl(url);
                        result = true;
                    } else {
                        // The base WebViewClient returns false here, so the WebView loads the URL
                        // itself.
                        result = super.shouldOverrideUrlLoading(view, url);
                    }
                }
                return result;
            }

            // Marks the view LoadFail and makes mainView visible; onPageFinished later reads that
            // state to decide between the error screen and a normal page.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.v(TAG, "onReceivedError " + failingUrl);

                if (progressBar.getVisibility() != View.GONE) {
                    progressBar.setVisibility(View.GONE);
                }

                if (mainView.getVisibility() != View.VISIBLE) {
                    mainView.setVisibility(View.VISIBLE);
                }

                setCurrentViewState(view, ViewState.LoadFail);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            // The entry becomes LoadSuccess unless it is already LoadFail. For the current
            // promotion WebView or the open link WebView, the down UI is reset and shown only on
            // success, and title, progress, history buttons, floating back and refresh are
            // updated; background WebViews only get their state and visibility changed.
            @Override
            public void onPageFinished(WebView view, String url) {
                Log.v(TAG, "onPageFinished " + url);

                boolean isViewError = isViewError(view);
                if (!isViewError) {
                    setCurrentViewState(view, ViewState.LoadSuccess);
                }

                View currentView = getCurrentView();
                boolean isCurrentViewCallback = false;
                if (null != currentView) {
                    if (currentView instanceof WebView) {
                        if (currentView == view) {
                            isCurrentViewCallback = true;
                            setDownUiVisibility(View.GONE);
                            if (ViewState.LoadSuccess == getCurrentViewState()) {
                                setDownUiVisibility(View.VISIBLE);
                            }

                            setTitle((WebView) currentView);
                            setProgressBar(View.GONE);
                            setBackForward(view);
                            setFloatingBack(view);
                            setRefresh();
                        }
                    } else if (isShowLinkWebView && null != linkWebView && linkWebView == view) {
                        // The link WebView's down UI is decided from isViewError, which is false
                        // for it because getIndex finds no index, so it is shown after every
                        // finished page in landscape.
                        isCurrentViewCallback = true;
                        setDownUiVisibility(View.GONE);
                        if (false == isViewError) {
                            setDownUiVisibility(View.VISIBLE);
                        }
                        // 링크 WebView의 이전 히스토리를 제거한다.
                        if (isClearLinkViewHistory) {
                            // Clearing history at the first finished page means back in the link
                            // WebView cannot return past the page the image link opened.
                            linkWebView.clearHistory();
                            isClearLinkViewHistory = false;
                        }

                        setTitle(view);
                        setProgressBar(View.GONE);
                        setBackForward(view);
                        setFloatingBack(view);
                        setRefresh();
                    }
                }

                // A failed page is made invisible and its URL recorded for showCurrentView; the
                // whole main view gives way to errorView only when error swapping is on and the
                // callback came from the view on screen.
                if (isViewError) {
                    Log.v(TAG, "isErrorViewEnable " + isErrorViewEnable);
                    if (isErrorViewEnable && isCurrentViewCallback) {
                        if (mainView.getVisibility() != View.GONE) {
                            mainView.setVisibility(View.GONE);
                        }

                        if (errorView.getVisibility() != View.VISIBLE) {
                            errorView.setVisibility(View.VISIBLE);
                        }
                    }

                    if (view.getVisibility() == View.VISIBLE) {
                        view.setVisibility(View.INVISIBLE);
                    }

                    errorPromotionUrlList.add(url);
                } else {
                    // A successful finish brings back mainView and this WebView and hides
                    // errorView, undoing an earlier error screen.
                    if (mainView.getVisibility() != View.VISIBLE) {
                        mainView.setVisibility(View.VISIBLE);
                    }

                    if (view.getVisibility() != View.VISIBLE) {
                        view.setVisibility(View.VISIBLE);
                    }

                    if (errorView.getVisibility() != View.GONE) {
                        errorView.setVisibility(View.GONE);
                    }

                }

                super.onPageFinished(view, url);
            }
        };
    }

    /**
     * <pre>
     * @설명 : 타이틀 이름을 설정한다.
     * @param webView Target WebView
     * </pre>
     */
    private void setTitle(WebView webView) {
        if (webView == null) {
            Log.w(TAG, "webView is null");
            return;
        }

        if (titleTextView == null) {
            Log.w(TAG, "titleTextView is null");
            return;
        }

        // getWebViewTitle blanks unusable titles, so the title text is cleared rather than left
        // showing the previous page's title.
        String titleText = getWebViewTitle(webView);
        titleTextView.setText(titleText);
    }

    /**
     * Returns an empty string when the title is empty, contains "://", which rules out titles that
     * are URLs, or is longer than 50 characters.
     */
    private String getWebViewTitle(WebView webView) {
        String title = webView.getTitle();
        if (TextUtils.isEmpty(title)) {
            title = "";
        } else if (title.contains("://")) {
            title = "";
        } else if (title.length() > 50) {
            title = "";
        }

        return title;
    }

    /**
     * <pre>
     * @설명 : 프로그레스바를 설정한다.
     * @param visibility View.VISIBLE, View.GONE으로 설정할 수 있다.
     * </pre>
     */
    private void setProgressBar(int visibility) {
        // The progress is reset to 0 on every call, for both showing and hiding, so each page
        // start begins from an empty bar.
        if (configuration.isUseProgressBar() && progressBar != null) {
            progressBar.setProgress(0);
            progressBar.setVisibility(visibility);
        }
    }

    /**
     * <pre>
     * @설명 : 플로팅 버튼을 설정한다.
     *        컨트롤러 바를 사용하고있다면 플로팅 버튼을 쓰지 않는다.
     * @param webView Target WebView
     * </pre>
     */
    private void setFloatingBack(WebView webView) {
        // 컨트롤 바를 쓰면 플로팅 버튼을 쓰지 않는다.
        // FloatingBack 버튼 사용 O
        if (!configuration.isUseControllerBar() && configuration.isUseFloatingBackButton()) {
            // The floating button only appears when the controller bar is off; it is shown exactly
            // while the given WebView has back history.
            if (floatingBackButton != null) {
                if (webView.canGoBack()) {
                    floatingBackButton.setVisibility(View.VISIBLE);
                } else {
                    floatingBackButton.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * <pre>
     * @설명 : Back/Forward 버튼의 enable/disable을 설정한다.
     * @param webView Target WebView
     * </pre>
     */
    private void setBackForward(WebView webView) {
        // Back and forward are enabled from the WebView's history, and only for buttons the
        // configuration uses.
        if (configuration.isUseControllerBar() && controllerLayout != null) {
            if (configuration.getControllerBarConfiguration().isUseBack() && backPressedButton != null) {
                if (webView.canGoBack()) {
                    backPressedButton.setEnabled(true);
                } else {
                    backPressedButton.setEnabled(false);
                }
            }
            if (configuration.getControllerBarConfiguration().isUseForward() && forwardButton != null) {
                if (webView.canGoForward()) {
                    forwardButton.setEnabled(true);
                } else {
                    forwardButton.setEnabled(false);
                }
            }
        }
    }

    /**
     * <pre>
     * @설명 : Refresh/Stop 버튼의 GONE, VISIBLE를 설정한다.
     * </pre>
     */
    private void setRefresh() {
        // Refresh is shown while idle and stop while loading: setStop runs from onPageStarted,
        // setRefresh from onPageFinished and from showing a view.
        if (configuration.isUseControllerBar() && controllerLayout != null) {
            if (configuration.getControllerBarConfiguration().isUseRefresh() && refreshButton != null && stopButton != null) {
                refreshButton.setVisibility(View.VISIBLE);
                stopButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * <pre>
     * @설명 : Refresh/Stop 버튼의 GONE, VISIBLE를 설정한다.
     * </pre>
     */
    private void setStop() {
        if (configuration.isUseControllerBar() && controllerLayout != null) {
            if (configuration.getControllerBarConfiguration().isUseRefresh() && refreshButton != null && stopButton != null) {
                stopButton.setVisibility(View.VISIBLE);
                refreshButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Empties the target view and defers all work to the next global layout of imageViewLayout,
     * when its width is known. It then checks the HTML, pairs the i-th img src with the i-th
     * anchor href, decodes each image from the app files dir under its last path segment, sizes it
     * to the layout width and adds a clickable ImageView. Any failed check calls close().
     */
    private void setImageViewData(final String data, final View view) {
        ((ViewGroup) view).removeAllViews();

        // 이미지뷰리사이징
        imageViewLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first so it runs once; removeOnGlobalLayoutListener
                // exists from API 16 and the older, misspelled method is used before that.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    imageViewLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    imageViewLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                // Empty data and any image file missing from the files dir both lead to close(),
                // which moves to the next promotion.
                boolean imageDataCheckResult = false;
                if (!TextUtils.isEmpty(data)) {
                    imageDataCheckResult = checkImageViewData(data);
                }

                // 지정된 이미지 파일 이름의 파일이 존재하지 않으면 창을 닫는다.
                if (false == imageDataCheckResult) {
                    Log.w(TAG, "CLOSE WEBVIEW, CAUSE : IMAGE NOT FOUND");
                    close();
                } else {
                    final JSONObject currentPromotion = getCurrentPromotion();
                    if (null == currentPromotion) {
                        Log.w(TAG, "CLOSE WEBVIEW, CAUSE : currentPromotion is null");
                        close();
                    } else {
                        List<String> imageResult = new ArrayList<String>();
                        List<String> linkResult = new ArrayList<String>();

                        // The lookbehind only matches the exact text <img src=" directly before
                        // the URL, up to the next double quote: <img src="a/b.png"> yields
                        // a/b.png, while <img class="x" src="a.png"> yields nothing.
                        Pattern imgTagParseRegex = Pattern.compile("(?<=<img src=\")[^\"]*");
                        Matcher imageMatcher = imgTagParseRegex.matcher(data);
                        while (imageMatcher.find()) {
                            // 이미지 URL set
                            imageResult.add(imageMatcher.group());
                        }

                        // Same rule for links: only <a href=" followed by the URL matches, and
                        // links are paired with images purely by position.
                        Pattern linkTagParseRegex = Pattern.compile("(?<=<a href=\")[^\"]*");
                        Matcher linkMatcher = linkTagParseRegex.matcher(data);
                        while (linkMatcher.find()) {
                            // 링크 URL set
                            linkResult.add(linkMatcher.group());
                        }

                        if (imageResult.size() != 0) {

                            // Display width and height in pixels feed the sampling decision for
                            // each image.
                            Display display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

                            int displayWidth = display.getWidth();
                            int displayHeight = display.getHeight();

                            for (int i = 0; i < imageResult.size(); i++) {
                                final String imageUrl = imageResult.get(i);

                                // With fewer links than images, the later images get a null link
                                // and no click listener.
                                String checkLink = null;
                                try {
                                    checkLink = linkResult.get(i);
                                } catch (IndexOutOfBoundsException e) {
                                    e.printStackTrace();
                                }

                                final String link = checkLink;

                                String[] splitUrl = imageUrl.split("/");
                                String fileName = splitUrl[splitUrl.length - 1];

                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inJustDecodeBounds = true;
                                // With inJustDecodeBounds only the dimensions are read into
                                // options; no pixels are allocated.
                                BitmapFactory.decodeFile(activity.getApplicationContext().getFilesDir() + "/" + fileName, options);

                                int photoWidth = options.outWidth;
                                int photoHeight = options.outHeight;

                                // Integer division: a 2160×3840 image on a 1080×1920 display gives
                                // min(2, 2) = 2, while an image smaller than the display gives 0,
                                // which checkHeapSize treats as 1.
                                int scaleFactor = Math.min(photoWidth / displayWidth, photoHeight / displayHeight);

                                // checkHeapSize also sets bitmapSamplingValue, which is read a few
                                // lines below as inSampleSize, so this call must stay right before
                                // the decode.
                                boolean heapSizeCheckFlag = checkHeapSize(photoWidth, photoHeight, scaleFactor);
                                if (true != heapSizeCheckFlag) {
                                    Log.w(TAG, "CLOSE WEBVIEW, CAUSE : LOW MEMORY");
                                    close();
                                    return;
                                }

                                // The same options object is reused for the real decode, now with
                                // the sample size chosen by checkHeapSize.
                                options.inJustDecodeBounds = false;
                                options.inSampleSize = bitmapSamplingValue;
                                options.inPurgeable = true;
                                options.inDither=false;

                                final Bitmap bitmap = BitmapFactory.decodeFile(activity.getApplicationContext().getFilesDir() + "/" + fileName, options);
                                // A file whose bounds were read but whose pixels cannot be decoded
                                // causes both the image file and the cached HTML file to be
                                // deleted before close(); activity and context give the same app
                                // files dir.
                                if (null == bitmap) {
                                    Log.w(TAG, "CLOSE WEBVIEW CAUSE : BITMAP IS NULL");

                                    File file = new File(activity.getFilesDir() + "/" + fileName);
                                    if (true == file.exists()) {
                                        boolean isDelete = file.delete();
                                        Log.v(TAG, "file is deleted : " + isDelete);
                                    }

                                    // Html 파일을 delete 해준다( 다음에 불러올때 받아오게끔 )
                                    File htmlFile = new File(context.getFilesDir(), getFileNameFromUrl(currentPromotion));
                                    if (true == htmlFile.exists()) {
                                        boolean isDelete = htmlFile.delete();
                                        Log.v(TAG, "html file is deleted : " + isDelete);
                                    }

                                    close();
                                    return;
                                }

                                // Kept so clearImageViewData can recycle it when this promotion is
                                // left or rebuilt.
                                currentBitmap.add(bitmap);

                                int imageLayoutWidth = imageViewLayout.getWidth();

                                final int bitmapWidth = bitmap.getWidth();
                                final int bitmapHeight = bitmap.getHeight();

                                // Height scaled to the layout width: an 800×1200 bitmap in a 1080
                                // px wide layout gets 1200 × 1080 / 800 = 1620 px; this early
                                // value feeds the down UI check.
                                final int height = bitmapHeight * imageLayoutWidth / bitmapWidth;

                                final ImageView imageView = new ImageView(activity);
                                // With the height matched to the width-scaled aspect ratio,
                                // CENTER_CROP fills the width with at most rounding loss cropped.
                                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                LinearLayout.LayoutParams imageViewLayoutParams = new LinearLayout.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                imageView.setLayoutParams(imageViewLayoutParams);
                                // The real height and the bitmap are set on a later layout pass,
                                // when the layout width is read again, so the view starts with
                                // MATCH_PARENT height.
                                imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                    @Override
                                    public void onGlobalLayout() {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                            imageViewLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                        } else {
                                            imageViewLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                        }

                                        int imageLayoutWidth = imageViewLayout.getWidth();
                                        final int height = bitmapHeight * imageLayoutWidth / bitmapWidth;

                                        // 비율에 맞게 리사징을 해준다.
                                        LinearLayout.LayoutParams layoutParams
                                                = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                                        layoutParams.height = height;
                                        imageView.setLayoutParams(layoutParams);

                                        imageView.setImageBitmap(bitmap);

                                    }
                                });
                                // checkDownUiVisible below receives this one image's height, not a
                                // running total, so the down UI appears only when a single image
                                // exceeds the threshold.
                                currentImageView.add(imageView);

                                // Images without a link, or with an empty one, get no click
                                // listener.
                                if (!TextUtils.isEmpty(link)) {

                                    imageView.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            // Priority-0 promotions send an app-click attribution
                                            // on every image tap, before the link is routed.
                                            if (isCrossPromotionView(currentPromotion)) {
                                                sendAppClick();
                                            }
                                            // Routing mirrors shouldOverrideUrlLoading but stays
                                            // inside the dialog where it can: custom schemes are
                                            // handled the same way, run shows the run-or-install
                                            // dialog, blankLink and store URLs leave the app, and
                                            // userIdLink, selfLink and plain links open in the
                                            // link WebView after setLinkWebViewUI.
                                            if (link.startsWith(PROMOTION_SCHEME)) {
                                                Uri uri = Uri.parse(link);
                                                if (CLICK_HOST.equals(uri.getHost())) {
                                                    if (DEEPLINK_PATH.equals(uri.getPath())) {
                                                        String deepLinkUrl = uri.getQueryParameter("url");
                                                        if (!TextUtils.isEmpty(deepLinkUrl)) {
                                                            Uri deepLinkUri = Uri.parse(deepLinkUrl);
                                                            PromotionDeepLinkManager.startDeepLink(deepLinkUri);
                                                        } else {
                                                            Log.e(TAG, "click event: deeplink url is null");
                                                        }
                                                    }
                                                }
                                            } else if (link.startsWith(COMMONWEBSHOP_SCHEME)) {
                                                Uri uri = Uri.parse(link);
                                                if (CLICK_HOST.equals(uri.getHost())) {
                                                    purchase(uri);
                                                }
                                            }
                                            // 기본 처리
                                            else {
                                                // 런 처리
                                                if (link.toLowerCase().contains("http://[run]".toLowerCase())) {
                                                    Log.d(TAG, "RUN WINDOW");

                                                    sendClickLog(currentPromotion);
                                                    String gameCode = link.substring("http://[run]".length());

                                                    DialogUtility.showRunorInstallGame(activity, gameUrl, gameCode, getAdKey(), new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            close();
                                                        }
                                                    });
                                                }
                                                // 새창 처리
                                                else if (link.toLowerCase().contains("http://[blankLink]".toLowerCase())) {
                                                    Log.d(TAG, "NEW WINDOW");

                                                    sendClickLog(currentPromotion);
                                                    String requestUrl = link.substring("http://[blankLink]".length());
                                                    requestUrl = checkValidProtocol(requestUrl);

                                                    startActivityFromUrl(requestUrl);
                                                }
                                                // 유저ID 포함링크 처리
                                                else if (link.toLowerCase().contains("http://[userIdLink]".toLowerCase())) {
                                                    // setLinkWebViewUI runs before loading so the link
                                                    // WebView's first finished page clears its history.
                                                    Log.d(TAG, "USERID WINDOW");

                                                    sendClickLog(currentPromotion);

                                                    // 링크 WebView를 보여주기 위한 UI로 변경한다.
                                                    setLinkWebViewUI();

                                                    String requestUrl = link.substring("http://[userIdLink]".length());
                                                    requestUrl = checkValidProtocol(requestUrl);

                                                    // The player ID is encoded with Uri.encode and
                                                    // joined with & or ? depending on whether the URL
                                                    // already has a query.
                                                    if (requestUrl.contains("?")) {
                                                        requestUrl += "&userId=" + Uri.encode(playerID);
                                                        linkWebView.loadUrl(requestUrl);
                                                    } else {
                                                        requestUrl += "?userId=" + Uri.encode(playerID);
                                                        linkWebView.loadUrl(requestUrl);
                                                    }
                                                }// 현재 링크 처리
                                                else if (link.toLowerCase().contains("http://[selfLink]".toLowerCase())) {
                                                    Log.d(TAG, "CURRENT WINDOW");

                                                    sendClickLog(currentPromotion);

                                                    // 링크 WebView를 보여주기 위한 UI로 변경한다.
                                                    setLinkWebViewUI();

                                                    String requestUrl = link.substring("http://[selfLink]".length());
                                                    requestUrl = checkValidProtocol(requestUrl);

                                                    linkWebView.loadUrl(requestUrl);
                                                } else if (link.contains("market://details?id=")) {
                                                    Log.d(TAG, "DEFAULT WINDOW");
                                                    sendClickLog(currentPromotion);

                                                    // market URL은 따로 처리해준다.
                                                    startActivityFromUrl(link);
                                                }
                                                // 기본 처리
                                                else {
                                                    // Plain links containing "#", such as a bare
                                                    // href="#", are ignored, and nothing is logged or
                                                    // loaded.
                                                    if (!TextUtils.isEmpty(link) && !link.contains("#")) {
                                                        Log.d(TAG, "DEFAULT WINDOW");
                                                        sendClickLog(currentPromotion);

                                                        // 링크 WebView를 보여주기 위한 UI로 변경한다.
                                                        setLinkWebViewUI();

                                                        linkWebView.loadUrl(link);
                                                    }
                                                }
                                            }
                                        }
                                    });
                                }

                                ((ViewGroup) view).addView(imageView);

                                // 다 붙인후 height 값으로 BUTTON 체크
                                checkDownUiVisible(height);
                            }
                        } else {
                            // Reached when the HTML has no matching img at all; checkImageViewData
                            // passes such HTML, and it is closed here instead.
                            close();
                        }
                    }

                }
            }
        });
    }

    /**
     * <pre>
     * @설명 : 링크 웹뷰를 보여주기 위한 UI로 변경한다. 이미지를 눌러 링크를 열고자 했을때 호출한다.
     * </pre>
     */
    private void setLinkWebViewUI() {
        // Switches an image promotion to link mode: the scroll view is hidden, the link frame
        // shown, error swapping and controller buttons turned on, and the progress bar shown until
        // the first page finishes.
        isErrorViewEnable = true;
        imageViewScrollView.setVisibility(View.GONE);
        linkWebViewFrame.setVisibility(View.VISIBLE);
        isShowLinkWebView = true;
        isClearLinkViewHistory = true;
        setControllerBar(true);
        setProgressBar(View.VISIBLE);
    }

    /**
     * <pre>
     * @설명 : 오픈할 프로모션, 이미지타입일 경우 캐싱, 용량 등을 체크하여 보여줄 수 있는 프로모션 리스트를 리턴한다.
     * @param webViewLoc 원하는 팝업의 위치
     * @param promotionList Promotion 데이터
     * @return Promotion 데이터에서 조건에 맞는 리스트
     * </pre>
     */
    private List<JSONObject> getAvailablePromotionList(int webViewLoc, List<JSONObject> promotionList) {
        // Runs in the constructor. A promotion is kept when its webViewLoc equals the requested
        // location (missing counts as 0) and it was not opted out today; image-type promotions
        // must also have all images cached and enough heap for each of them.
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject promotion : promotionList) {
            if (isSameLocation(webViewLoc, promotion) && isAvailableToday(promotion)) {
                if (!isImageViewType(promotion)) {
                    // 리스트에 추가
                    list.add(promotion);
                } else {
                    if (isCached(promotion) && isAvailableHeapSize(promotion)) {
                        list.add(promotion);
                    }
                }
            }
        }

        return list;
    }

    /**
     * <pre>
     * @설명 : 설정받은 webViewLocation과 promotion의 위치가 같은지 확인하기 위함
     * @param location webViewLocation
     * @param promotion 검사할 promotion
     * @return 같으면 True, 다르면 False
     * </pre>
     */
    private boolean isSameLocation(int location, JSONObject promotion) {
        // webViewLoc 위치 정보 비교
        int webViewLoc = promotion.optInt("webViewLoc", 0);

        // Missing webViewLoc reads as 0, so such promotions only appear for location 0.
        return location == webViewLoc;
    }

    /**
     * <pre>
     * @설명 : 현재 날짜를 체크해, 오늘하루 그만보기 클릭이라면 False를 반환
     * @param promotion 검사할 promotion
     * @return 오늘하루동안 그만보기 클릭했으면 False, 아니면 True
     * </pre>
     */
    private boolean isAvailableToday(JSONObject promotion) {
        // 오늘 그만 보기 처리
        String fileUrl = promotion.optString("fileUrl");
        // loadTransactions gives the stored opt-out date for this fileUrl, which is compared with
        // today's date formatted yyyyMMdd in the device's time zone, so an opt-out lasts until
        // local midnight.
        String date = PromotionDataManager.loadTransactions(context, fileUrl);

        // yyyyMMdd 형식의 String 날짜정보로 만든다.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        Date currentDate = new Date();
        String currentDateStr = sdf.format(currentDate);

        return !date.equals(currentDateStr);

    }

    /**
     * <pre>
     * @설명 : 이미지뷰 타입인가? (WebViewTypeCd 참조)
     * @param promotion 검사할 promotion
     * @return 이미지뷰 타입이면 True, 아니면 False
     * </pre>
     */
    private boolean isImageViewType(JSONObject promotion) {
        // Only the exact string "0" means image type; a missing field reads as an empty string and
        // counts as a WebView.
        return promotion.optString("webViewTypeCd").equals("0");
    }

    /**
     * <pre>
     * @설명 : promotion이 캐싱되었는가?
     * @param promotion 검사할 promotion
     * @return 캐싱되었으면 True, 아니면 False
     * </pre>
     */
    private boolean isCached(JSONObject promotion) {
        // True only when the cached HTML is non-empty and every image it names exists in the files
        // dir. When the HTML exists but an image is missing, the HTML file and its
        // name-plus-"temp" file are both deleted.
        boolean result = false;
        String fileData = PromotionDataManager.getFileData(activity.getApplicationContext(), getFileNameFromUrl(promotion));
        if (!TextUtils.isEmpty(fileData)) {
            if (checkImageViewData(fileData)) {
                result = true;
            } else {
                File file = new File(context.getFilesDir(), getFileNameFromUrl(promotion));
                file.delete();
                File tempFile = new File(context.getFilesDir(), getTempFileNameFromUrl(promotion));
                tempFile.delete();
            }
        }

        return result;
    }

    /**
     * <pre>
     * @설명 : 이미지뷰타입일때 해상도에 적합한 사이즈의 메모리 용량이 되는지 여부를 확인한다.
     * @param promotion 검사할 promotion
     * @return 이미지로 표시될 총 메모리 용량이 가용할 수 있다면 True, 아니면 False
     * </pre>
     */
    private boolean isAvailableHeapSize(JSONObject promotion) {
        // Runs checkHeapSize for each image and stops at the first failure. Empty data returns
        // false, and so does HTML with no matching img, because the result starts as false and the
        // loop never runs.
        String fileData = PromotionDataManager.getFileData(activity.getApplicationContext(), getFileNameFromUrl(promotion));
        if (!TextUtils.isEmpty(fileData)) {
            List<String> imageResult = new ArrayList<String>();

            Pattern imgTagParseRegex = Pattern.compile("(?<=<img src=\")[^\"]*");
            Matcher imageMatcher = imgTagParseRegex.matcher(fileData);

            while (imageMatcher.find()) {
                // 이미지 URL set
                imageResult.add(imageMatcher.group());
            }

            Display display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

            int displayWidth = display.getWidth();
            int displayHeight = display.getHeight();

            String imageUrl;
            boolean imageDataCheckResult = false;
            for (int i = 0; i < imageResult.size(); i++) {
                imageUrl = imageResult.get(i);

                String[] splitUrl = imageUrl.split("/");
                String fileName = splitUrl[splitUrl.length - 1];

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(activity.getFilesDir() + "/" + fileName, options);

                final int photoWidth = options.outWidth;
                final int photoHeight = options.outHeight;

                // Same integer division as in setImageViewData: an image smaller than the display
                // gives 0, which checkHeapSize raises to 1.
                final int scaleFactor = Math.min(photoWidth / displayWidth, photoHeight / displayHeight);

                boolean heapSizeCheckFlag = checkHeapSize(photoWidth, photoHeight, scaleFactor);

                imageDataCheckResult = heapSizeCheckFlag;

                if (false == imageDataCheckResult) {
                    break;
                }
            }

            return imageDataCheckResult;
        }

        return false;
    }


    /**
     * <pre>
     * @설명 : 가져온 Promotion List를 체크한다.
     * @return 보여줄 Promotion이 있으면 True, 없으면 False
     * </pre>
     */
    private boolean checkPromotionList() {
        // With zero or several promotions, one that is a WebView type or an image type whose
        // images all exist is enough, and heap is not checked. With exactly one, a WebView type
        // passes, while an image type needs data, every image present and checkImageHeapData's
        // total within the heap limit.
        boolean result = false;

        // Promotion이 1개가 아닐때
        if (1 != promotionList.size()) {
            for (JSONObject promotion : promotionList) {
                // WebView 타입
                if (true != promotion.optString("webViewTypeCd", "").equals("0")) {
                    result = true;
                    break;
                }
                // 이미지뷰 타입
                else {
                    // fileData 가져오기
                    String fileData = PromotionDataManager.getFileData(activity.getApplicationContext(),
                            getFileNameFromUrl(promotion));

                    if (!TextUtils.isEmpty(fileData)) {
                        if (true == checkImageViewData(fileData)) {
                            result = true;
                            break;
                        }
                    }
                }
            }

            if (!result) {
                Log.v(TAG, "fileData is null or imageViewData is null");
            }

            return result;
        }

        // Exactly one promotion remains here, because the branch above returned for every other
        // size.
        JSONObject firstShowUrl = promotionList.get(0);

        // 이미지뷰 타입
        if (true == firstShowUrl.optString("webViewTypeCd", "").equals("0")) {
            // fileData 가져오기
            String fileData = PromotionDataManager.getFileData(activity.getApplicationContext(),
                    getFileNameFromUrl(firstShowUrl));

            // 에러
            if (true == TextUtils.isEmpty(fileData)) {
                Log.v(TAG, "fileData is null");

                // true, fileData is Not Null.
            } else {
                // true. 이미지 URL이 있다.
                if (true == checkImageViewData(fileData)) {
                    // true, 이미지 사이즈로 인해 발생하는 Heap 메모리가 시스템이 견딜수 있는정도
                    if (true == checkImageHeapData(fileData)) {
                        // Reached only when every image exists and the total estimated image
                        // memory, added to the current heap, stays under 90 percent of the maximum
                        // heap.
                        result = true;
                    } else {
                        Log.v(TAG, "heapSize is overflow");
                    }
                } else {
                    Log.v(TAG, "imageViewData is null");
                }
            }
        } else {
            result = true;
        }

        return result;
    }

    /**
     * <pre>
     * @설명 : Promotion 객체에서 파일이름을 뽑아내온다.
     * @param promotion 파일이름을 뽑아 올 target promotion
     * @return 파일이름
     * </pre>
     */
    private String getFileNameFromUrl(JSONObject promotion) {
        // Takes the part after the last "/": ".../promo/main.html" gives main.html. String.split
        // drops trailing empty strings, so a URL ending in "/" gives the segment before it, and an
        // empty fileUrl gives an empty name.
        String[] fileNameArray = promotion.optString("fileUrl", "").split("/");
        String fileName = fileNameArray[fileNameArray.length - 1];
        return fileName;
    }

    /**
     * <pre>
     * @설명 : Promotion 객체에서 임시 파일이름(xxxxtemp)을 뽑아 내온다.
     * @param promotion 임시파일이름을 뽑아 올 target promotion
     * @return 임시파일이름
     * </pre>
     */
    private String getTempFileNameFromUrl(JSONObject promotion) {
        // Same file name with "temp" appended, for example main.htmltemp.
        String[] fileNameArray = promotion.optString("fileUrl", "").split("/");
        String fileName = fileNameArray[fileNameArray.length - 1];
        String tempFileName = fileName + "temp";
        return tempFileName;
    }

    /**
     * <pre>
     * @설명 : 이미지가 가용할 수 있는지에 대한 데이터 체크를 해준다. 이미지 URL로부터 이미지 이름을 추출해 파일리스트에서 체크를 하는것으로
     *        존재하는 파일이더라도 그 파일이 정확하게 콘텐츠를 가지고 있는지에 대한 여부는 파악할 수 없음.
     * @param htmlData 콘텐츠 html 데이터
     * @return 이미지가 로컬에 정상적으로 저장되어있다면 True, 아니면 False
     * </pre>
     */
    private boolean checkImageViewData(String htmlData) {
        // Only checks that a file named after each image URL's last segment exists; it cannot tell
        // whether the file holds a valid image. HTML with no matching img returns true.
        boolean result = true;

        List<String> imageResult = new ArrayList<String>();
        List<String> linkResult = new ArrayList<String>();

        Pattern imgTagParseRegex = Pattern.compile("(?<=<img src=\")[^\"]*");
        Matcher imageMatcher = imgTagParseRegex.matcher(htmlData);

        while (imageMatcher.find()) {
            // 이미지 URL set
            imageResult.add(imageMatcher.group());
        }

        Pattern linkTagParseRegex = Pattern.compile("(?<=<a href=\")[^\"]*");
        Matcher linkMatcher = linkTagParseRegex.matcher(htmlData);

        while (linkMatcher.find()) {
            // 링크 URL set
            linkResult.add(linkMatcher.group());
        }

        // The first missing file returns false at once; the remaining images are not checked.
        if (imageResult.size() != 0) {
            String[] splitUrl;
            String fileName;
            String imageUrl;
            for (int i = 0; i < imageResult.size(); i++) {
                imageUrl = imageResult.get(i);

                splitUrl = imageUrl.split("/");
                fileName = splitUrl[splitUrl.length - 1];

                boolean isExistFile = Utils.isExistFile(activity, fileName);

                if (!isExistFile) {
                    return false;
                }
            }
        }

        return result;
    }

    /**
     * Adds up each image's estimated size at 4 bytes per pixel in whole megabytes, each rounded
     * down, then compares the total plus the current heap with 90 percent of the maximum heap; no
     * img tags means true.
     */
    private boolean checkImageHeapData(String data) {
        boolean heapSizeCheckFlag = false;

        List<String> imageResult = new ArrayList<String>();
        List<String> linkResult = new ArrayList<String>();

        Pattern imgTagParseRegex = Pattern.compile("(?<=<img src=\")[^\"]*");
        Matcher imageMatcher = imgTagParseRegex.matcher(data);

        while (imageMatcher.find()) {
            // 이미지 URL set
            imageResult.add(imageMatcher.group());
        }

        Pattern linkTagParseRegex = Pattern.compile("(?<=<a href=\")[^\"]*");
        Matcher linkMatcher = linkTagParseRegex.matcher(data);

        while (linkMatcher.find()) {
            // 링크 URL set
            linkResult.add(linkMatcher.group());
        }
        if (imageResult.size() == 0) {
            heapSizeCheckFlag = true;
        } else {
            long imageHeapSizeSum = 0;
            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            bitmapOptions.inJustDecodeBounds = true;

            String imageUrl;
            for (int i = 0; i < imageResult.size(); i++) {
                imageUrl = imageResult.get(i);

                // checkImageViewData found each image saved under its file name: no network on the UI thread.
                String[] splitUrl = imageUrl.split("/");
                BitmapFactory.decodeFile(activity.getFilesDir() + "/" + splitUrl[splitUrl.length - 1], bitmapOptions);
                // Example: 1080×1920×4 = 8,294,400 bytes, which integer division by 1,048,576
                // turns into 7 MB; images under 1 MB each add 0.
                imageHeapSizeSum += (bitmapOptions.outWidth * bitmapOptions.outHeight * 4) / (1024 * 1024);
            }

            // totalMemory is the heap currently reserved by the runtime, not only the part in use.
            long currentHeapSize = Runtime.getRuntime().totalMemory() / (1024 * 1024);
            // Example: a 256 MB maximum heap gives a limit of 230 MB after the float
            // multiplication and cast.
            long maxHeapSize = (long) (((Runtime.getRuntime().maxMemory() / (1024 * 1024)) * 0.9f));

            Log.v(TAG, "currentHeapSize : " + currentHeapSize);
            Log.v(TAG, "maxHeapSize : " + maxHeapSize);
            Log.v(TAG, "imageHeapSizeSum : " + imageHeapSizeSum);

            // Heap Size Check
            heapSizeCheckFlag = !(currentHeapSize + imageHeapSizeSum >= maxHeapSize);
        }

        return heapSizeCheckFlag;
    }

    /**
     * Decides whether one image fits and sets bitmapSamplingValue as a side effect. A scale of 0
     * becomes 1. If the current heap plus the image size stays under 90 percent of the maximum
     * heap, it passes with that scale; if not and the scale was 1, scale 2 is tried once;
     * otherwise it fails with sampling reset to 1.
     */
    private boolean checkHeapSize(int width, int height, int scaleFactor) {
        if (0 == scaleFactor) {
            scaleFactor = 1;
        }
        long currentHeapSize = Runtime.getRuntime().totalMemory() / (1024 * 1024);
        long maxHeapSize = (long) (((Runtime.getRuntime().maxMemory() / (1024 * 1024)) * 0.9f));
        // Example: with a 230 MB limit and 200 MB current heap, a 4000×3000 image needs 45 MB, and
        // 245 reaches the limit; at scale 2 it needs 11 MB, 211 is below it, so it passes with
        // sampling 2.
        long imageSize = (((width / scaleFactor) * (height / scaleFactor)) * 4) / (1024 * 1024);

        // Below API 11 the current size is taken from the native heap's allocated size instead of
        // the runtime's total memory.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            currentHeapSize = Debug.getNativeHeapAllocatedSize() / (1024 * 1024);
        }

        Log.v(TAG, "HEAP SIZE CHECK > Image Size : " + imageSize + " / Current Heap Size : " + currentHeapSize + " / Max Heap Size : " + maxHeapSize);

        boolean heapSizeCheckFlag = false;

        // Heap Size Check
        if (currentHeapSize + imageSize >= maxHeapSize) {
            // 맨 처음이므로 줄일 수 있다면 한번 줄여본다.
            if (1 == scaleFactor) {
                scaleFactor = 2;

                imageSize = (((width / scaleFactor) * (height / scaleFactor)) * 4) / (1024 * 1024);
                // MEMORY OVERFLOW
                if (currentHeapSize + imageSize >= maxHeapSize) {
                    bitmapSamplingValue = 1;
                } else {
                    heapSizeCheckFlag = true;
                    bitmapSamplingValue = scaleFactor;
                }
            } else {
                // A scale above 1 that still does not fit fails without further reduction.
                bitmapSamplingValue = 1;
            }
        } else {
            // Passing at the first try keeps the caller's scale as the sample size, which may be
            // above 1 for images larger than the display.
            heapSizeCheckFlag = true;
            bitmapSamplingValue = scaleFactor;
        }

        return heapSizeCheckFlag;
    }

    /**
     * <pre>
     * @설명 : Cross Promotion Url인가에 대한 여부를 체크한다.
     * @param promotion 현재 Url 정보가 담겨있는 Object
     * @return Cross Promotion Url이면 True, 아니면 False.
     * </pre>
     */
    private boolean isCrossPromotionView(JSONObject promotion) {
        boolean result = false;

        if (promotion != null) {
            // Only a priority of exactly 0 marks cross promotion; a missing priority reads as -1
            // here.
            int priority = promotion.optInt("priority", -1);

            if (priority == 0) {
                result = true;
            }
        }

        return result;
    }

    /**
     * <pre>
     * @설명 : 현재 웹뷰에 대한 AdKey를 얻어온다.
     * @return adKey, adKey가 없으면 0이 리턴된다.
     * </pre>
     */
    private int getAdKey() {
        // Reads adKey from the current promotion, giving 0 when there is no current promotion or
        // no adKey field.
        int adKey = 0;

        Log.v(TAG, "getAdKey.");

        JSONObject currentPromotion = getCurrentPromotion();
        if (currentPromotion == null) {
            Log.v(TAG, "getAdKey. currentUrl is null.");
        } else {
            adKey = currentPromotion.optInt("adKey", 0);
            Log.v(TAG, "adKey : " + adKey);
        }

        return adKey;
    }

    /**
     * <pre>
     * @설명 : 현재 웹뷰에 대한 TargetGameCode를 얻어온다.
     * @return targetGameCode, targetGameCode가 없으면 null이 리턴된다.
     * </pre>
     */
    private String getTargetGameCode() {
        String targetGameCode = null;

        Log.v(TAG, "getTargetGameCode.");

        JSONObject currentPromotion = getCurrentPromotion();
        if (currentPromotion == null) {
            Log.v(TAG, "getTargetGameCode. currentUrl is null.");
        } else {
            // optString with a null fallback returns null when the field is missing, which
            // sendAttributionOpenLog treats as empty.
            targetGameCode = currentPromotion.optString("targetGameCode", null);
            Log.v(TAG, "targetGameCode : " + targetGameCode);
        }

        return targetGameCode;
    }

    /**
     * <pre>
     * @설명 : 설치처리를 위한 appClick 처리를 수행한다.
     * </pre>
     */
    private void sendAppClick() {
        // Waits for the advertising ID callback, then posts an app-click attribution with adKey,
        // target game code, Android ID, advertising ID and the session player ID to the session's
        // attributionUrl. adKey and game code are read when the callback runs, so they follow
        // whichever promotion is current at that moment.
        Utils.getAdvertisingId(context, new Utils.AdvertisingIdCallback() {
            @Override
            public void onReceived(String advertisingId) {
                SessionImpl sessionImpl = SessionImpl.getInstance();

                PromotionNetwork.AttributionData attributionData = new PromotionNetwork.AttributionData();
                attributionData.adKey = getAdKey();
                attributionData.deviceKey = Utils.getAndroidID(context);
                attributionData.gameCode = getTargetGameCode();
                attributionData.platformAdId = Utils.getAdvertisingId(context, null);
                attributionData.channelUserId = sessionImpl.getPlayerID();

                HttpAsyncTask.HttpAsyncTaskListener httpAsyncTaskListener = new HttpAsyncTask.HttpAsyncTaskListener() {
                    @Override
                    public void onReceive(Result result, String response) {
                        Log.d(TAG, "appClick onReceived result : " + result + ", response : " + response);
                    }
                };

                String attributionUrl = sessionImpl.getUrl("attributionUrl");
                PromotionNetwork.appClick(attributionUrl, attributionData, httpAsyncTaskListener);
            }
        });
    }

    /**
     * <pre>
     * @설명 : 클릭로그 전송
     * @param promotion 현재 promotion을 주입한다.
     * </pre>
     */
    private void sendClickLog(JSONObject promotion) {
        // seq defaults to 0, and the three segment values default to -1 when segmentInfo or a
        // field is missing; nothing is logged for a null promotion.
        if (promotion != null) {
            int seq = promotion.optInt("seq", 0);
            int csId = -1;
            long hId = -1;
            long sId = -1;

            JSONObject jsonObject = promotion.optJSONObject("segmentInfo");
            if (jsonObject != null) {
                csId = jsonObject.optInt("csId", -1);
                hId = jsonObject.optLong("hId", -1);
                sId = jsonObject.optLong("sId", -1);
            }
            PromotionLog.clickPopupView(webViewLocation, seq, csId, hId, sId);
        }
    }

    /**
     * <pre>
     * @설명 : 닫기로그 전송
     * @param promotion 현재 promotion을 주입한다.
     * </pre>
     */
    private void sendWebViewCloseLog(JSONObject promotion) {
        // Same field defaults as sendClickLog, sent as a close log for this dialog's location.
        if (promotion != null) {
            int seq = promotion.optInt("seq", 0);
            int csId = -1;
            long hId = -1;
            long sId = -1;

            JSONObject jsonObject = promotion.optJSONObject("segmentInfo");
            if (jsonObject != null) {
                csId = jsonObject.optInt("csId", -1);
                hId = jsonObject.optLong("hId", -1);
                sId = jsonObject.optLong("sId", -1);
            }
            PromotionLog.closePopupView(webViewLocation, seq, csId, hId, sId);
        }
    }

    /**
     * An impression is sent only when there is an activity, adKey is non-zero and a target game
     * code exists; both values come from the current promotion, and the argument only gates the
     * null case.
     */
    private void sendAttributionOpenLog(JSONObject promotion) {
        Log.v(TAG, "sendAttributionOpenLog. currentUrl : " + promotion);

        // promotion url이 있어야 함.
        if (promotion != null) {

            if (activity == null) {
                Log.e(TAG, "sendAttributionOpenLog. but activity is null.");
            } else {
                int adKey = getAdKey();
                if (adKey == 0) {
                    Log.v(TAG, "sendAttributionOpenLog. but adKey is 0. means current webView is not CrossPromotionView.");
                } else {
                    String targetGameCode = getTargetGameCode();
                    if (TextUtils.isEmpty(targetGameCode)) {
                        Log.v(TAG, "sendAttributionOpenLog. but targetGameCode is empty. means current webView is not CrossPromotionView.");
                    } else {
                        PromotionLog.impression(activity.getApplicationContext(), adKey, targetGameCode, playerID);
                        Log.v(TAG, "sendAttributionOpenLog sent.");
                    }
                }
            }
        }
    }

    /**
     * <pre>
     * @설명 : "오늘 그만 보기" 처리를 한다.
     * </pre>
     */
    private void processDoNotShowToday(JSONObject promotion) {

        // promotion url이 있어야 함.
        if (promotion != null) {

            // Saves a record with today's yyyyMMdd date and the promotion's fileUrl;
            // isAvailableToday matches the stored date per fileUrl, so this promotion is filtered
            // out for the rest of the day.
            if (true == checkBox.isChecked()) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                Date currentDate = new Date();
                String currentDateStr = sdf.format(currentDate);

                JSONObject doNotShowToay = new JSONObject();
                try {
                    doNotShowToay.put("date", currentDateStr);
                    doNotShowToay.put("promotionUrl", promotion.optString("fileUrl", ""));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Log.v(TAG, "User clicked checkbox. save info.\n" + doNotShowToay);

                PromotionDataManager.saveTransaction(activity.getApplicationContext(), doNotShowToay);
            }
        }
    }

    /**
     * <pre>
     * @설명 : Gingerbread의 경우 세션의 쿠키를 WebView가 로딩되기 전에 미리 설정해준다.
     * </pre>
     */
    private void setCookiesForGingerbread() {
        // Below API 11 the session's promotion cookies are put for each non-empty fileUrl before
        // loading, keyed by the full URL, not the host that initPromotionViews uses.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            for (int i = 0; i < this.promotionList.size(); i++) {
                String url = this.promotionList.get(i).optString("fileUrl", "");

                if (!TextUtils.isEmpty(url)) {
                    Map<String, String> cookiesMap = SessionImpl.getInstance().getCookieForPromotionView();
                    CookieHelper.setCookies(
                            activity.getApplicationContext(),
                            url,
                            cookiesMap);
                }
            }
        }
    }

    /**
     * <pre>
     * @설명 : 현재 Index부터 WebView들에 URL을 로드한다.
     * </pre>
     */
    private void loadWebViews() {
        // ImageView를 제외한 WebView만 로드한다.
        for (int i = currentIndex; i < viewList.size(); i++) {
            // viewList and promotionList share indexes, so each WebView loads its own fileUrl;
            // starting from index 0 in onCreate, every WebView begins loading at once and later
            // ones finish in the background.
            JSONObject promotion = promotionList.get(i);
            View view = viewList.get(i);

            if (promotion != null && view != null && view instanceof WebView) {
                String url = promotion.optString("fileUrl");
                if (!TextUtils.isEmpty(url)) {
                    ((WebView) view).loadUrl(url);
                }
            }
        }
    }

    /**
     * <pre>
     * @설명 : 가로 모드에서 Main View가 스크롤 되었음을 감지해 Down UI를 숨기기 위한 Listener를 등록한다.
     * </pre>
     */
    private void setMainViewScrollChangedListener() {
        // CHECK ORIENTATION
        if (activity != null && Configuration.ORIENTATION_LANDSCAPE == activity.getResources().getConfiguration().orientation
                && mainView != null) {
            // A one-shot listener: the first scroll of the main view removes it and hides the down
            // UI. It is added through post so it is registered after the current layout pass, and
            // each time the down UI is shown a new one is registered.
            final ViewTreeObserver.OnScrollChangedListener onScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {

                @Override
                public void onScrollChanged() {
                    Log.v(TAG, "Scroll changed");

                    ViewTreeObserver viewTreeObserver = mainView.getViewTreeObserver();
                    if (viewTreeObserver != null && viewTreeObserver.isAlive()) {
                        Log.v(TAG, "Scroll removed");
                        viewTreeObserver.removeOnScrollChangedListener(this);
                    }

                    setDownUiVisibility(View.GONE);
                }
            };

            mainView.post(new Runnable() {
                @Override
                public void run() {
                    mainView.getViewTreeObserver()
                            .addOnScrollChangedListener(onScrollChangedListener);
                }
            });
        }
    }

    /**
     * <pre>
     * @설명 : 가로 모드일때 Down UI의 VISIBILITY를 설정하고, 보여줄때는 애니메이션을 시작한다.
     * @param visibility 설정할 VISIBILTY
     * </pre>
     */
    private void setDownUiVisibility(int visibility) {
        // CHECK ORIENTATION
        if (activity != null && Configuration.ORIENTATION_LANDSCAPE == activity.getResources().getConfiguration().orientation) {
            // Landscape only: in portrait every call does nothing. Work happens only when the
            // visibility actually changes, so repeated VISIBLE calls neither restart the animation
            // nor add more scroll listeners.
            View down = findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_promotion_v2_down"));
            if (down == null) {
                Log.w(TAG, "nm_promotion_v2_down is not found. nm_promotion_v2_view.xml is modified?");
            } else {
                if (visibility != down.getVisibility()) {
                    down.setVisibility(visibility);
                    if (View.GONE == visibility) {
                        down.clearAnimation();
                    } else if (visibility == View.VISIBLE) {
                        startDownUiAnimation(down);

                        setMainViewScrollChangedListener();
                    }
                }
            }
        }
    }

    private void startDownUiAnimation(View down) {
        // Slides the view down from 30 px above its place over 500 ms; a repeat count of 1 plays
        // it twice.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, -30, 0);
        translateAnimation.setRepeatCount(1);
        translateAnimation.setDuration(500);

        down.startAnimation(translateAnimation);
    }

    /**
     * <pre>
     * @설명 : 콘텐츠 Height가 Main View Height에 scrollablePercent 비율만큼 더한 값을 초과하는 경우에만 Down UI를 보여준다.
     * @param contentViewHeight 콘텐츠 Height
     * </pre>
     */
    private void checkDownUiVisible(int contentViewHeight) {
        // Shows the down UI when the content is taller than the main view plus a percentage: a
        // 1000 px main view with the default 35 gives 1350, so 1400 px content shows it and 1300
        // does not.
        if (mainView == null) {
            Log.e(TAG, "mainView is null");
            return;
        }

        int mainViewHeight = mainView.getHeight();

        Log.i(TAG, "contentViewHeight : " + contentViewHeight + "\n" +
                "mainViewHeight : " + mainViewHeight);

        int scrollablePercentInteger = DEFAULT_DOWN_UI_PERCENT;

        // A scrollablePercent value from the session overrides the default when it parses as an
        // integer; an unparseable value keeps 35.
        String scrollablePercent = SessionImpl.getInstance().getUrl("scrollablePercent");

        if (!TextUtils.isEmpty(scrollablePercent)) {
            try {
                scrollablePercentInteger = Integer.parseInt(scrollablePercent);
                Log.v(TAG, "scrollablePercent from GMC2 : " + scrollablePercentInteger);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        // Integer arithmetic with multiplication before division keeps precision: 1000 × 135 / 100
        // = 1350.
        int adjustMainViewSize = mainViewHeight * (100 + scrollablePercentInteger) / 100;
        Log.i(TAG, "adjustMainViewSize : " + adjustMainViewSize);

        if (contentViewHeight > adjustMainViewSize) {
            setDownUiVisibility(View.VISIBLE);
        }
    }

    /**
     * Views not in viewList, such as the link WebView, get index -1 and are ignored.
     */
    private void setCurrentViewState(View view, ViewState viewState) {
        int index = getIndex(view);

        if (index >= 0) {
            try {
                viewLoadErrorList.set(index, viewState);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns None when currentIndex has no entry, for example before initPromotionViews has run.
     */
    private ViewState getCurrentViewState() {
        ViewState viewState = ViewState.None;
        try {
            viewState = viewLoadErrorList.get(currentIndex);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        return viewState;
    }

    /**
     * True only for a view in viewList whose state is LoadFail; the link WebView is never in error
     * by this test.
     */
    private boolean isViewError(View view) {
        boolean result = false;

        int index = getIndex(view);

        if (index >= 0) {
            try {
                ViewState viewState = viewLoadErrorList.get(index);

                if (viewState == ViewState.LoadFail) {
                    result = true;
                }
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Compares by identity; the shared image layout occupies several entries, and the first of
     * them is returned.
     */
    private int getIndex(View view) {
        int index = -1;

        if (view != null && viewList != null) {
            for (int i = 0; i < viewList.size(); i++) {
                if (viewList.get(i) == view) {
                    index = i;
                    Log.v(TAG, "view index : " + index + "view : " + view);
                    break;
                }
            }
        }

        return index;
    }

    private String checkValidProtocol(String toLoadUrl) {
        if (!TextUtils.isEmpty(toLoadUrl)) {
            Matcher matcher = protocolPattern.matcher(toLoadUrl);

            String protocol = null;
            if (matcher.find()) {
                protocol = matcher.group();
            }

            if (!TextUtils.isEmpty(protocol)) {
                if (protocol.equals("http")) {
                    if (!toLoadUrl.startsWith("http:")) {
                        toLoadUrl = toLoadUrl.replaceFirst("http", "http:");
                    }
                } else if (protocol.equals("https")) {
                    if (!toLoadUrl.startsWith("https:")) {
                        toLoadUrl = toLoadUrl.replaceFirst("https", "https:");
                    }
                }
            }
        }
        return toLoadUrl;
    }

    protected String getDomain(String url) {
        String result = null;
        if (!TextUtils.isEmpty(url)) {
            final int index = url.indexOf("://");
            if (-1 != index) {
                int startIndex = index + 3;

                result = url.substring(startIndex);

                int firstSlachIndex = result.indexOf("/");
                if (-1 == firstSlachIndex) {
                    int questionIndex = result.indexOf("?");
                    if (-1 != questionIndex) {
                        result = result.substring(0, questionIndex);
                    }
                } else {
                    result = result.substring(0, firstSlachIndex);
                }
            }
        }
        return result;
    }

    /**
     * With a non-zero adKey the URL is wrapped by ReferralReceiver.makeReferralUrl before opening;
     * any exception while building or starting the activity is printed and swallowed, so a failed
     * open leaves the dialog as it is.
     */
    private void startActivityFromUrl(String requestUrl) {
        try {
            int adKey = getAdKey();
            String targetUrl = null;

            if (adKey != 0) {
                targetUrl = ReferralReceiver.makeReferralUrl(requestUrl, adKey);
            } else {
                targetUrl = requestUrl;
            }

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(targetUrl));
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Recycles every bitmap decoded for the image layout and empties both lists; a recycled bitmap
     * cannot be drawn again, so views still showing one must be rebuilt or removed afterwards.
     */
    private void clearImageViewData() {
        for (Bitmap bitmap : currentBitmap) {
            bitmap.recycle();
        }

        currentBitmap.clear();
        currentImageView.clear();
    }

    /**
     * A missing productCode is passed on as null; the purchase deep link always carries this
     * dialog's trackingId.
     */
    private void purchase(Uri uri) {
        String productCode = uri.getQueryParameter("productCode");
        Uri deepLinkUri = PromotionDeepLinkManager.getPurchaseUri(trackingId, productCode);
        PromotionDeepLinkManager.startDeepLink(deepLinkUri);
    }

    /**
     * <pre>
     * @PromotionPriorityCompare Class
     * PromotionList의 우선순위로 소팅하기 위함
     * </pre>
     */
    private class PromotionPriorityCompare implements Comparator<JSONObject> {
        /**
         * Orders by ascending priority, with a missing priority counted as 0: priorities 3, 0, 1
         * sort to 0, 1, 3, so lower numbers are shown first.
         */
        @Override
        public int compare(JSONObject lhs, JSONObject rhs) {
            int result = 0;   // 기본 리턴값은 0

            int lhsInt = lhs.optInt("priority", 0);
            int rhsInt = rhs.optInt("priority", 0);

            if (lhsInt > rhsInt) {
                result = 1;
            } else if (lhsInt < rhsInt) {
                result = -1;
            }

            return result;
        }
    }
}
