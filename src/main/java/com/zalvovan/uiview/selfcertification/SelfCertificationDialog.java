/*
 * Runs a web-based self-certification flow inside a dialog. On creation it binds the views of one
 * named layout and posts the game code, game token and player id as a form body to the
 * certification server. It also makes a new tracking id for SelfCertificationLog events. Reaching
 * a success or error catch path closes the dialog, logs the matching event and calls the listener.
 * Which WebViewClient hook spots that path depends on the platform level. Links outside the
 * certification url open in another app, load errors swap the page for an error layout, and
 * JavaScript alerts and confirms become native dialogs.
 */
package com.zalvovan.uiview.selfcertification;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvovan.Configuration;
import com.zalvovan.Log;
import com.zalvovan.Session;
import com.zalvovan.UIView;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.uiview.ZalvovanDialog;
import com.zalvovan.util.Utils;

import java.util.Locale;
import java.util.UUID;

public class SelfCertificationDialog extends ZalvovanDialog {
    private final static String TAG = SelfCertificationDialog.class.getName();
    private static final String CATCH_SUCCESS = "/catchMobileSelfAuthComplete";
    /**
     * Each catch test checks both the exact and the lower-cased path, so a URL matches whichever
     * of the two casings it uses.
     */
    private static final String CATCH_SUCCESS_LOWER_CASE = CATCH_SUCCESS.toLowerCase();
    private static final String CATCH_FAILED = "/catchMobileSelfAuthError";
    private static final String CATCH_FAILED_LOWER_CASE = CATCH_FAILED.toLowerCase();
	private Activity activity;
	private String selfCertificationUrl;

    private ProgressBar progressBar;
	private TextView titleTextView;
	private Button closeButton;
	private WebView webView;
	private View errorView;
    private View strokeView;
	
    private UIView.UIViewListener uiViewListener;
    private String trackingId;
	/**
	 * Set only by onReceivedError and never cleared, so after one load error every later page
	 * finish shows the error layout.
	 */
	private boolean isError = false;

	
	
	/**
	 * The url is the base of the certification server; it is also the substring that decides which
	 * links stay inside the web view.
	 */
	public SelfCertificationDialog(Activity context, int theme, String selfCertificationUrl, UIView.UIViewListener uiViewListener) {
		super(context, theme);
		this.activity = context;
		this.selfCertificationUrl = selfCertificationUrl;
        this.uiViewListener = uiViewListener;

		Log.d(TAG, "SelfCertificationDialog params"
					+ "\nurl : " + selfCertificationUrl);	
	}

	private void initCloseButton() {
		closeButton = (Button)findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_zalvovan_pc_view_close"));

		// The close button and web view are required and raise an Error when absent, while the
		// progress bar, title and error views only log a warning.
		if (closeButton == null) {
			throw new Error("nm_zalvovan_pc_view_close is not found. nm_zalvovan_pc_view.xml is modified?");
		}

		closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.d(TAG, "User Click : closeButton");
				// Closing by hand counts as a failed certification: the failure event is logged
				// with this dialog's tracking id before the listener hears onFailed.
				SelfCertificationLog.failedSelfCertification(trackingId);
				cancel();
                if (uiViewListener != null) {
                    uiViewListener.onFailed();
                }
			}
		});
	}

	private void setProgressBar(int visibility) {
		// A missing progress bar is tolerated here because initProgressBar only warns when the
		// view is absent.
		if (progressBar == null) {
			Log.w(TAG, "progressBar is null");
			return;
		}

		progressBar.setVisibility(visibility);
	}

	private void initProgressBar() {
		progressBar = (ProgressBar)findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_zalvovan_pc_view_progressbar"));

		if (progressBar == null) {
			Log.w(TAG, "nm_zalvovan_pc_view_progressbar is not found. nm_zalvovan_pc_view.xml is modified?");
		}
	}

	private void initTitleTextView() {
		titleTextView = (TextView)findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_zalvovan_pc_view_title"));

		if (titleTextView == null) {
			Log.w(TAG, "nm_zalvovan_pc_view_title is not found. nm_zalvovan_pc_view.xml is modified?");
		}
	}

	private void initErrorView() {
		errorView = findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_zalvovan_pc_view_error_layout"));

		if (errorView == null) {
			Log.w(TAG, "nm_zalvovan_pc_view_error_layout is not found. nm_zalvovan_pc_view.xml is modified?");
		}
	}

    private void initStrokeView() {
        strokeView = findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_zalvovan_pc_stroke_view"));

        if (strokeView == null) {
            Log.w(TAG, "nm_zalvovan_pc_stroke_view is not found. nm_zalvovan_pc_view.xml is modified?");
            return;
        }
        
    	// The stroke color is read from the session under the key strokeColor and falls back to a
    	// fixed default when empty; a value Color.parseColor rejects leaves the background
    	// unchanged.
    	String color = SessionImpl.getInstance().getUrl("strokeColor");
    	if(TextUtils.isEmpty(color)) {
    		color = "#FFCC00";
        }
        
		int colorCode;
		try {
			colorCode = Color.parseColor(color);
            strokeView.setBackgroundColor(colorCode);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
    }

	private void initWebView() {
		webView = (WebView)findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_zalvovan_pc_view_webview"));

		if (webView == null) {
			throw new Error("nm_zalvovan_pc_view_webview is not found. nm_zalvovan_pc_view.xml is modified?");
		}
		
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);

		// Text zoom is pinned at 100 percent on level 14 and above, so system font scaling does
		// not resize the page.
		if(Build.VERSION.SDK_INT >= 14) {
			webSettings.setTextZoom(100);
		}
		webSettings.setNeedInitialFocus(false);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setSaveFormData(false);
		webSettings.setSavePassword(false);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		// Both client fields are set up when the dialog is constructed, so they already exist when
		// onCreate reaches this line.
		webView.setWebViewClient(webViewClient);
		webView.setWebChromeClient(webChromeClient);

		// Only the encoded query is kept, for example gameCode=A&gameToken=B&playerId=C, and
		// postUrl sends it as the POST body to /s3/mobileSelfAuth under the base url.
		Uri.Builder builder = new Uri.Builder()
                .appendQueryParameter("gameCode", Configuration.getGameCode())
                .appendQueryParameter("gameToken", Session.getInstance().getGameToken())
                .appendQueryParameter("playerId", Session.getInstance().getPlayerID());
        String queryString = builder.build().getEncodedQuery();
		webView.postUrl(selfCertificationUrl + "/s3/mobileSelfAuth", queryString.getBytes());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		int layoutId = Utils.getLayoutId(activity.getApplicationContext(), "nm_zalvovan_pc_view");
		this.setContentView(layoutId);
        // The cookie is read only to log whether one exists for the certification url.
        String cookie = CookieManager.getInstance().getCookie(this.selfCertificationUrl);
        Log.d(TAG, "cookie : " + (cookie != null ? "present" : "none"));

		// initWebView starts the load, so the progress bar and title views are bound first for the
		// client callbacks to use.
		initProgressBar();
		initCloseButton();
		initTitleTextView();
		initErrorView();
		initWebView();
        initStrokeView();
        
        // A random UUID with its dashes removed and upper-cased gives 32 hex characters; this id
        // tags every show, success and failure event this dialog logs.
        trackingId = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ENGLISH);
        SelfCertificationLog.showSelfCertification(trackingId);
        if (uiViewListener != null) {
            uiViewListener.onOpened();
        }
	}
	
	@Override
	public void onBackPressed() {
		// Back press is handled like the close button: a failure event, cancel, then onFailed.
		SelfCertificationLog.failedSelfCertification(trackingId);
		cancel();
        if (uiViewListener != null) {
            uiViewListener.onFailed();
        }
	}

	WebViewClient webViewClient = new WebViewClient() {
    	
    	public void onPageStarted(WebView view, String url, Bitmap favicon) {
    		Log.v(TAG, "onPageStarted : " + url);
    		setProgressBar(View.VISIBLE);

            // Before Honeycomb the catch paths are checked here as each page starts. From
            // Honeycomb on, shouldOverrideUrlLoading checks them instead, so only one hook reacts
            // on a given device.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                if (url.contains(CATCH_SUCCESS) || url.contains(CATCH_SUCCESS_LOWER_CASE)) {
                    Log.d(TAG, "Self Certification Success.");
                    SelfCertificationLog.successSelfCertification(trackingId);
                    dismiss();
                    if (uiViewListener != null) {
                        uiViewListener.onClosed();
                    }
                } else if (url.contains(CATCH_FAILED) || url.contains(CATCH_FAILED_LOWER_CASE)) {
                    Log.d(TAG, "Self Certification Failed.");
                    SelfCertificationLog.failedSelfCertification(trackingId);
                    dismiss();
                    if (uiViewListener != null) {
                        uiViewListener.onFailed();
                    }
                }
            }

    		super.onPageStarted(view, url, favicon);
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

			String title = getWebViewTitle(view);
			titleTextView.setText(title);
    	}

		// The web page title is shown only when it is non-empty, has no "://" and is at most 50
		// characters; a 60-character title, for example, leaves the header blank.
		private String getWebViewTitle(WebView view) {
			String title = view.getTitle();

			if (TextUtils.isEmpty(title)) {
				return "";
			}

			// 목시적으로 타이틀은 webpage의 full URL을 포함해서는 안됨.
			if (title.contains("://") || title.length() > 50) {
				return "";
			}

			return title;
		}

		@Override
		public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
			Log.v(TAG, "shouldOverrideUrlLoading : " + url);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				if (url.contains(CATCH_SUCCESS) || url.contains(CATCH_SUCCESS_LOWER_CASE)) {
					Log.d(TAG, "Self Certification Success.");
					// The success path logs a success event here; the failure URL logs a
					// failed event, like the close button and back press.
					SelfCertificationLog.successSelfCertification(trackingId);
					dismiss();
                    if (uiViewListener != null) {
                        uiViewListener.onClosed();
                    }
					// Returning true stops the web view from loading the catch page itself.
					return true;
				} else if (url.contains(CATCH_FAILED) || url.contains(CATCH_FAILED_LOWER_CASE)) {
                    Log.d(TAG, "Self Certification Failed.");
					SelfCertificationLog.failedSelfCertification(trackingId);
					dismiss();
                    if (uiViewListener != null) {
                        uiViewListener.onFailed();
                    }
					return true;
				}
			}
			// Any URL that does not contain the base url string, such as a link to another host,
			// goes to another app through ACTION_VIEW while the web view stays on its current
			// page.
			if(!url.contains(selfCertificationUrl)){
				activity.startActivityForResult(new Intent(Intent.ACTION_VIEW,Uri.parse(url)), 0);
				return true;
			}
	    	return super.shouldOverrideUrlLoading(view, url);
    	}
	
    	@Override
    	public void onPageFinished(WebView view, String url) {
    		Log.v(TAG, "onPageFinished : " + url);
    		setTitle(view);
    		setProgressBar(View.GONE);
    		
    		// The error flag decides at each page finish whether the page or the error layout is
    		// visible, and hides the title along with the page.
    		if (isError) {
    			webView.setVisibility(View.GONE);
    			errorView.setVisibility(View.VISIBLE);
    			titleTextView.setVisibility(View.GONE);
    		} else {
    			webView.setVisibility(View.VISIBLE);
    			errorView.setVisibility(View.GONE);
    			titleTextView.setVisibility(View.VISIBLE);
    		}
    		
    		super.onPageFinished(view, url);
    	}
    	
    	@Override
    	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    		Log.w(TAG, "onReceivedError : " + failingUrl);
    		// The error only takes effect when onPageFinished runs for this load.
    		isError = true;
    		super.onReceivedError(view, errorCode, description, failingUrl);
    	}
	};

	WebChromeClient webChromeClient = new WebChromeClient() {
		// Page alerts become native dialogs owned by the activity. When the activity is null or
		// finishing, the result is cancelled at once so the page script is not left waiting.
		public boolean onJsAlert(WebView view, String url, String message, final android.webkit.JsResult result) {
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

			new AlertDialog.Builder(activity)
			.setMessage(message)
			.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					result.confirm();
				}
			})
			.setOnCancelListener(new OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					result.cancel();
				}
			})
			.create()
			.show();
			return true;

		};

		// The OK button confirms the result, while Cancel and dismissal both cancel it, so the
		// page's confirm call gets true or false.
		public boolean onJsConfirm(WebView view, String url, String message, final android.webkit.JsResult result) {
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
			.setOnCancelListener(new OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					result.cancel();
				}
			}).create().show();
			return true;
		};
	};
}
