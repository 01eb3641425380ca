/*
 * Hosts the review web page in a WebView with its own back button, close button and title bar, and
 * treats a navigation to url + "/result" as a sent review. A WebViewClient drives the progress
 * bar, error panel, back button and title from page events, and those callbacks share the isError
 * flag. A close through the close button leaves isSendReview false, which AskReviewDialog reads in
 * its dismiss listener to tell a sent review from a closed page.
 */
package com.zalvovan.uiview.gamereview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvovan.Log;
import com.zalvovan.uiview.ZalvovanDialog;
import com.zalvovan.util.Utils;

public class ReviewDialog extends ZalvovanDialog {
	private final static String TAG = ReviewDialog.class.getName();
    private String url;
    /**
     * Any navigation whose URL contains this string counts as a finished review; for example, a
     * url ending in /review gives /review/result.
     */
    private String resultUrl;
    private Activity activity;
    private boolean isError = false;
    /**
     * Controls URL logging only; it stays off unless setIsLogging(true) is called before pages
     * load.
     */
    private boolean isLogging = false;
    private boolean isSendReview = false;
    private View strokeView;

    public ReviewDialog(Activity activity, int themeResId, String url) {
        super(activity, themeResId);

        this.activity = activity;
        this.url = url;
        this.resultUrl = url + "/result";
    }

    public void setIsLogging(boolean value) {
        isLogging = value;
    }

    public boolean getIsSendReview() {
        return isSendReview;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    
        setContentView(Utils.getResourceId(activity.getApplicationContext(), "layout", "nm_customersupport_review"));
        final ProgressBar progressBar = (ProgressBar) findViewById(Utils.getResourceId(activity.getApplicationContext(), "id", "nm_review_view_progressbar"));
        final View errorLayout = findViewById(Utils.getResourceId(activity.getApplicationContext(), "id", "nm_review_view_error_layout"));
        final WebView webView = (WebView) findViewById(Utils.getResourceId(activity.getApplicationContext(), "id", "nm_review_view_webview"));

        webView.getSettings().setJavaScriptEnabled(true);
        // setTextZoom exists only from API 14; fixing it at 100 keeps the page from following the
        // system font scale.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH )
        {
            webView.getSettings().setTextZoom(100);
        }

        final Button backpressedButton = (Button) findViewById(Utils.getResourceId(activity.getApplicationContext(), "id", "nm_review_view_backpressed"));
        backpressedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing when there is no page history; onPageFinished hides the button in
                // that case.
                if(webView.canGoBack()) {
                    webView.goBack();
                } 
            }
        });

        final Button closeButton = (Button) findViewById(Utils.getResourceId(activity.getApplicationContext(), "id", "nm_review_view_close"));

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing this way never sets isSendReview.
                cancel();
                dismiss();
            }
        });
        
       
        final TextView titleTextView = (TextView) findViewById(Utils.getResourceId(activity.getApplicationContext(), "id", "nm_review_view_title"));

        initStrokeView();

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
                // Each new load starts without an error; onReceivedError may set the flag again
                // before onPageFinished reads it.
                isError = false;
                if (isLogging) Log.i(TAG, "url " + url);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (isLogging) Log.i(TAG, "shouldOverrideUrlLoading url " + url);
                isError = false;
                // Returning true stops the WebView from loading the result page, and the dialog
                // closes at once instead.
                if (url.contains(resultUrl)) {
                    isSendReview = true;
                    dismiss();
                    return true;
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }
                // Default handling lets the WebView load every other URL itself.
                return super.shouldOverrideUrlLoading(view, url);
            }

            private void setTitle(WebView webView) {
                if (webView == null) {
                    Log.e(TAG, "webView is null");
                    return;
                }
                if (titleTextView == null) {
                    Log.e(TAG, "titleTextView is null");
                    return;
                }
                String title = getWebViewTitle(webView);
                titleTextView.setText(title);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                setTitle(view);
                if (progressBar != null)
                    progressBar.setVisibility(View.GONE);
                // Relies on onReceivedError arriving before onPageFinished for the same load; in
                // that case the page is hidden, the error panel is shown and the title is cleared.
                if(isError)
                { 
                    webView.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                    titleTextView.setText("");
                }
                else
                {
                    if (webView.canGoBack()) {
                        backpressedButton.setVisibility(View.VISIBLE);
                    } else {
                        backpressedButton.setVisibility(View.GONE);
                    }
                    webView.setVisibility(View.VISIBLE);
                    errorLayout.setVisibility(View.GONE);
                }
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                isError = true;
                // Back stays available after an error, so the user can return to the last page
                // that loaded.
                if( webView.canGoBack() ) {
                    backpressedButton.setVisibility(View.VISIBLE);
                } else {
                    backpressedButton.setVisibility(View.GONE);
                }
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

        });

        webView.setWebChromeClient(new WebChromeClient());
       
        // Loading starts in onCreate, so the cookies must already be set when show() is called.
        webView.loadUrl(url);
    }

    @Override
    public void dismiss() {
        // Releases the activity and URL; getIsSendReview still gives its value inside the dismiss
        // listener.
        activity = null;
        url = null;
        super.dismiss();
    }

    private void initStrokeView() {
        // Looks up the stroke view by id; if the layout lacks it, a warning is logged and
        // strokeView stays null.
        strokeView = findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_review_stroke_view"));
        if (strokeView == null) {
            Log.w(TAG, "nm_review_stroke_view is not found. nm_customersupport_review.xml is modified?");
            return;
        }
    }

    private String getWebViewTitle(final WebView webView) {
        String res = "";
        final String tempTitle = webView.getTitle();
        if (TextUtils.isEmpty(tempTitle)) {
            return res;
        }
        // A title that contains "://" or is longer than 50 characters shows as empty; for example,
        // a 51-character title gives "".
        if (tempTitle.contains("://") || tempTitle.length() > 50) {
            return res;
        }
        return tempTitle;
    }
}
