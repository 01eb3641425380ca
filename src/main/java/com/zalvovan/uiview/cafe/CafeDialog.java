/*
 * Shows a web page in a styled dialog with a title bar, back and close buttons, a progress bar and
 * a tappable error screen, and routes the page's file pickers through a FileUploader. onCreate
 * inflates the layout, looks up each view and then starts loading cafeUrl. The WebViewClient
 * callbacks drive the progress bar, title, back button and error screen from the shared isError
 * flag. File chooser requests park the WebView's callback in one of two fields, and
 * onActivityResult later either completes that callback or hands the picked Uri to
 * FileUploader.executeUpload.
 */
package com.zalvovan.uiview.cafe;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvovan.Log;
import com.zalvovan.uiview.FileUploader;
import com.zalvovan.uiview.ZalvovanDialog;
import com.zalvovan.util.Utils;

public class CafeDialog extends ZalvovanDialog {
    private final String TAG = "CafeDialog";

    /**
     * Used to resolve layout and view ids by name through its application context, and as the
     * parent of the JavaScript alert and confirm dialogs.
     */
    private Activity activity;
    private String cafeUrl;
    /**
     * onReceivedError sets this, and onPageFinished reads it to choose between the error screen
     * and the page. Starting a new navigation or tapping the error screen clears it.
     */
    private boolean isError = false;

    private View strokeView;
    private Button backpressedButton;
    private Button closeButton;
    private TextView titleTextView;

    private View errorView;

    private FileUploader fileUploader;
    private WebView webView;
    private ProgressBar progressBar;

    /**
     * Request code given to FileUploader. onActivityResult ignores any result that carries a
     * different code.
     */
    private final static int CAFE_RESULT_CODE = 50414;

    /**
     * Pending callback from the single-Uri openFileChooser overloads. It is cleared after one
     * delivery so the same callback is never answered twice.
     */
    private ValueCallback<Uri> valueCallback;
    /**
     * Pending callback from onShowFileChooser, which expects an array of Uris or null.
     */
    private ValueCallback<Uri[]> valueCallbackForLollipop;

    /**
     * Constructor of CafeDialog.
     * @param activity The parent(calling) activity of CafeDialog.
     * @param cafeViewDialogStyle The style of CafeDialog.
     * @param cafeUrl The url loaded into the cafe WebView.
     */
    public CafeDialog(Activity activity, int cafeViewDialogStyle, String cafeUrl) {
        // The dialog style is passed straight to ZalvovanDialog. The views are looked up later, in
        // onCreate.
        super(activity, cafeViewDialogStyle);

        this.cafeUrl = cafeUrl;
        this.activity = activity;

        Log.d(TAG, "FreeChargeDialog params" +
                "\nurl : "         + cafeUrl +
                "\ncafeUrl : "     + cafeUrl + // url and cafeUrl is same
                "\nactivity : "    + activity);
    }

    private String getWebViewTitle(WebView webView) {
        String title = webView.getTitle();
        if (TextUtils.isEmpty(title)) {
            return "";
        }

        if (title != null && !title.contains("://") && title.length() <= 50) {
            return title;
        }

        return "";
    }

    /**
     * Optional view: a missing id is only logged, and nothing else in this class touches
     * strokeView.
     */
    private void initStrokeView() {
        strokeView = findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_cafe_stroke_view"));
        if (strokeView == null) {
            Log.w(TAG, "nm_cafe_stroke_view is not found. nm_cafe_view.xml is modified?");
        }
    }

    private void initBackPressedButton() {
        // Required view: a missing id throws an Error from onCreate, because onPageFinished sets
        // its visibility without a null check.
        backpressedButton = (Button) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_cafe_view_backpressed"));
        if (backpressedButton == null) {
            throw new Error("nm_cafe_view_backpressed is not found. nm_cafe_view.xml is modified?");
        }

        backpressedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "User Click : backpressedButton");
                // Going back is only attempted when the WebView has history, so a tap on the first
                // page does nothing.
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                }
            }
        });
    }

    private void initCloseButton() {
        closeButton = (Button) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_cafe_view_close"));
        if (closeButton == null) {
            throw new Error("nm_cafe_view_close is not found. nm_cafe_view.xml is modified?");
        }

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "User Click : closeButton");
                dismiss();
            }
        });
    }

    /**
     * Page callbacks can arrive even when the layout has no progress bar, so a missing view is
     * logged instead of dereferenced.
     */
    private void setProgressBar(int visibility) {
        if (progressBar == null) {
            Log.w(TAG, "progressBar is null");
            return;
        }

        progressBar.setVisibility(visibility);
    }

    private void initProgressBar() {
        progressBar = (ProgressBar) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_cafe_view_progressbar"));
        if (progressBar == null) {
            Log.w(TAG, "nm_cafe_view_progressbar is not found. nm_cafe_view.xml is modified?");
        }
    }

    private void initTitleTextView() {
        titleTextView = (TextView) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_cafe_view_title"));
        if (titleTextView == null) {
            Log.w(TAG, "nm_cafe_view_title is not found. nm_cafe_view.xml is modified?");
        }
    }

    /**
     * Without this view, a failed load leaves nothing the user can tap to retry.
     */
    private void initErrorView() {
        errorView = findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_cafe_view_error_layout"));
        if (errorView == null) {
            Log.w(TAG, "nm_cafe_view_error_layout is not found. nm_cafe_view.xml is modified?");
            return;
        }
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.v(TAG, "errorView click");
                if (webView == null) {
                    return;
                }
                // The flag is cleared before reload so that onPageFinished shows the page again,
                // unless onReceivedError fires again during the reload.
                isError = false;
                webView.reload();
            }
        });
    }

    private void initWebView() {
        // Required view: the dialog cannot work without it, so a missing id throws.
        webView = (WebView) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_cafe_view_webview"));
        if (webView == null) {
            throw new Error("nm_cafe_view_webview is not found. nm_cafe_view.xml is modified?");
        }

        // The uploader gets the same request code that onActivityResult checks, so its picker
        // results come back through that method.
        fileUploader = new FileUploader(activity, webView, cafeUrl, CAFE_RESULT_CODE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setSupportMultipleWindows(true);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            webView.getSettings().setTextZoom(100); // Fix text zoom at 100%
        }
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
        // Exposes the uploader to page JavaScript under the name ZalvovanS. This is needed because
        // the JavaScript bridge depends on setJavaScriptEnabled above.
        webView.addJavascriptInterface(fileUploader, "ZalvovanS");

        // Loading starts only after both clients are attached, so the first page's callbacks
        // already reach them.
        webView.loadUrl(cafeUrl);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is looked up by name at run time, so renaming nm_cafe_view breaks every view
        // lookup below.
        setContentView (Utils.getLayoutId(activity.getApplicationContext(), "nm_cafe_view"));

        Log.d(TAG, "cookie exists : " + (CookieManager.getInstance().getCookie(cafeUrl) != null));

        // The views that page callbacks touch are looked up before initWebView, which is the step
        // that starts loading the page.
        initProgressBar();
        initBackPressedButton();
        initCloseButton();
        initTitleTextView();
        initErrorView();
        initWebView();
        initStrokeView();
    }

    @Override
    public void onBackPressed() {
        if(webView != null && webView.canGoBack()) {
            webView.goBack();
        }
        else {
            super.onBackPressed();
        }
    }

    /**
     * A Dialog does not receive activity results itself, so the owning activity has to forward
     * them here.
     */
    public void onActivityResult(final int reqId, final int resCode, final Intent data) {
        if(reqId == CAFE_RESULT_CODE){
            // When no chooser callback is pending, the pick came from FileUploader's own flow, so
            // the Uri goes to executeUpload. A null intent (for example, the user backed out of
            // the picker) does nothing.
            if(fileUploader != null && valueCallback == null && valueCallbackForLollipop == null){
                if(data == null){
                    Log.w(TAG, "data is null");
                    return;
                }

                Uri resultUri = data.getData();
                fileUploader.executeUpload(resultUri);
            }

            if(valueCallback != null) {
                // A null intent still answers the WebView with null so that later file inputs keep
                // working. The early return also skips the Lollipop branch below.
                if(data == null) {
                    valueCallback.onReceiveValue(null);
                    valueCallback = null;
                    Log.w(TAG, "data is null");
                    return;
                }

                // A cancelled pick (resCode other than RESULT_OK) also delivers null.
                Uri result =
                        (data != null && resCode == Activity.RESULT_OK) ? data.getData() : null;
                valueCallback.onReceiveValue(result);
                valueCallback = null;
            }

            if(valueCallbackForLollipop != null){
                if(data == null){
                    valueCallbackForLollipop.onReceiveValue(null);
                    valueCallbackForLollipop = null;
                    Log.w(TAG, "data is null");
                    return;
                }
                Uri result =
                        (data != null && resCode == Activity.RESULT_OK)
                                ? data.getData() : null;
                // One picked Uri becomes a one-element array. No pick becomes null, not an empty
                // array.
                Uri[] results = (result != null) ? new Uri[]{result} : null;
                valueCallbackForLollipop.onReceiveValue(results);
                valueCallbackForLollipop = null;
            }
        }
    }

    /**
     * Keeps the header, progress bar and error screen in step with page loads.
     */
    WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.v(TAG, "onPageStarted : " + url);
            setProgressBar(View.VISIBLE);

            super.onPageStarted(view, url, favicon);
        }

        // Helper for onPageFinished. It shows the filtered title from getWebViewTitle, or leaves
        // the header empty.
        private void setTitle(WebView webView) {
            if (webView == null) {
                Log.w(TAG, "webView is null");
                return;
            }

            if (titleTextView == null) {
                Log.w(TAG, "titleTextView is null");
                return;
            }

            String title = getWebViewTitle(webView);
            titleTextView.setText(title);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            Log.v(TAG, "shouldOverrideUrlLoading : " + url);
            // Each new navigation starts error-free, so a failure on an earlier page does not hide
            // the next one.
            isError = false;
            return super.shouldOverrideUrlLoading(webView, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.v(TAG, "onPageFinished : " + url);

            setTitle(view);
            setProgressBar(View.GONE);

            // onReceivedError runs before onPageFinished for the same load, so a failed page
            // finishes with isError already true and shows the error screen.
            if (isError) {
                webView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                titleTextView.setVisibility(View.GONE);
            } else {
                // Any URL containing cafeUrl, such as cafeUrl itself or cafeUrl + "?page=2",
                // counts as the start page and hides the back button. Other pages show it only
                // when there is history.
                if (url.contains(cafeUrl)) {
                    backpressedButton.setVisibility(View.GONE);
                } else {
                    if (webView.canGoBack()) {
                        backpressedButton.setVisibility(View.VISIBLE);
                    } else {
                        backpressedButton.setVisibility(View.GONE);
                    }
                }

                webView.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
                titleTextView.setVisibility(View.VISIBLE);
            }

            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.w(TAG, "onReceivedError : " + cafeUrl);
            // Only sets the flag. The visible switch to the error screen happens in
            // onPageFinished.
            isError = true;
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    };

    /**
     * Handles page file inputs and JavaScript dialogs. Every picker request opens the uploader's
     * image selection.
     */
    WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            Log.v(TAG, "onShowFileChooser");
            // Returning true below means this code owns the callback and must answer it exactly
            // once, which onActivityResult does.
            valueCallbackForLollipop = filePathCallback;
            fileUploader.openSelectImage();
            return true;
        }

        // For Android < 3.0
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            Log.v(TAG, "openFileChooser For Android < 3.0");
            // Hidden WebView hooks on older platforms. They carry no @Override because they are
            // not public API, and all three store the same single-Uri callback.
            valueCallback = uploadMsg;
            fileUploader.openSelectImage();
        }

        // For For Android 3.0+
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            Log.v(TAG, "openFileChooser For For Android 3.0+");
            valueCallback = uploadMsg;
            fileUploader.openSelectImage();
        }

        // For For Android 4.1+
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            Log.v(TAG, "openFileChooser For For Android 4.1+");
            valueCallback = uploadMsg;
            fileUploader.openSelectImage();
        }

        // alert dialog
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            // The JsResult must be answered in every path, or the page's script stays blocked.
            // Returning true after cancel tells the WebView that no built-in dialog is needed.
            if (activity == null) {
                Log.w(TAG, "onJsAlert. activity is null");
                result.cancel();
                return true;
            }

            // A dialog cannot be attached to a finishing activity, so the alert is cancelled
            // instead.
            if (activity.isFinishing()) {
                Log.w(TAG, "onJsAlert. activity is finishing");
                result.cancel();
                return true;
            }

            // OK confirms the alert. Dismissing the dialog by back or an outside tap cancels it,
            // so the result is answered either way.
            new AlertDialog.Builder(activity)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok,
                            new AlertDialog.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    result.confirm();
                                }
                            })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            result.cancel();
                        }
                    })
                    .create()
                    .show();
            return true;
        }

        // confirm dialog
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

            // Confirm makes JavaScript confirm() return true. Cancel or dismissing the dialog
            // makes it return false.
            new AlertDialog.Builder(activity)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok,
                            new AlertDialog.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    result.confirm();
                                }
                            })
                    .setNegativeButton(android.R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    result.cancel();
                                }
                            })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            result.cancel();
                        }
                    })
                    .create()
                    .show();
            return true;
        }
    };
}
