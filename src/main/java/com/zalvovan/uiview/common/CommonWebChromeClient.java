/*
 * Handles a WebView's chrome events: it shows JavaScript alert and confirm as native dialogs, and
 * feeds load progress and page titles into widgets taken from a CommonWebViewLayout. It also hosts
 * full-screen custom views inside a frame. A page's request for a new window never opens one:
 * onCreateWindow hands WebView a throwaway view whose first URL goes through checkUrlLoading. That
 * method routes deep-link, intent, market, run and reward URLs to app actions, and any URL it
 * returns false for is loaded in the opener. setLayout swaps the widget fields, and setPageUrl
 * supplies the host that the /paste action compares against.
 */
package com.zalvovan.uiview.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvovan.Log;
import com.zalvovan.UIView;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.uiview.CommonWebView;
import com.zalvovan.util.DialogUtility;
import com.zalvovan.util.Utils;

import org.json.JSONObject;

import java.net.URISyntaxException;
import java.util.Locale;
import java.util.UUID;

public class CommonWebChromeClient extends WebChromeClient
{
	private final static String TAG = CommonWebChromeClient.class.getName();

	private static final int TITLE_MAX_LENGTH = 50;

	public final static String COMMONWEBVIEW_SCHEME = "commonwebview";
	public final static String COMMONWEBSHOP_SCHEME = "commonwebshop";
	public final static String CLICK_HOST = "click";
	public final static String DEEPLINK_PATH = "/deeplink";
	/**
	 * Its length is 6, which is why the run branch takes the game code with substring(6).
	 */
	public final static String RUN_URL = "run://";

	private Activity             activity;
	private ProgressBar          progressBar;
	private FrameLayout          fullScreenView;
	private TextView             titleTextView;
	/**
	 * customView is non-null while a full-screen view is shown, and onShowCustomView uses it to
	 * refuse a second one.
	 */
	private View                 customView;
	private CustomViewCallback   customViewCallback;
	private UIView.UIViewListener uiViewListener;

	private String trackingId;
	private String pageUrl;

	// 리워드 액션 URL
	private static final String REWARD_STRING_1 = "http://receiverewardok";
	/**
	 * contains() is case-sensitive, so both spellings are listed. A match anywhere in the URL, not
	 * only at its start, selects the reward branch.
	 */
	private static final String REWARD_STRING_2 = "http://receiveRewardOk";
	private static final String ACTION_STRING = "action=";

	public CommonWebChromeClient(Activity activity, CommonWebViewLayout commonWebViewLayout, UIView.UIViewListener uiViewListener)
	{
		this.activity = activity;

		if(null != commonWebViewLayout)
		{
			progressBar = commonWebViewLayout.getProgressBar();
			fullScreenView = commonWebViewLayout.getFullScreenView();
			titleTextView = commonWebViewLayout.getTitleTextView();
		}

		this.uiViewListener = uiViewListener;

		// A random UUID has 36 characters; removing its 4 hyphens leaves 32 upper-case hex digits.
		// The value is fixed for the life of this client and is passed with every purchase deep
		// link it starts.
		trackingId = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ENGLISH);
	}

	/** The page that the view opened: only a page on its host may read the clipboard (/paste). */
	public void setPageUrl(String pageUrl)
	{
		this.pageUrl = pageUrl;
	}

	/**
	 * Each new widget inherits the visibility and enabled state of the one it replaces, so a
	 * hidden progress bar stays hidden. If the layout returns null for a widget, the field becomes
	 * null and the matching updates are skipped.
	 */
	public void setLayout(CommonWebViewLayout commonWebViewLayout)
	{
		if(null != commonWebViewLayout)
		{
			ProgressBar pb = commonWebViewLayout.getProgressBar();
			if(null != pb && null != progressBar)
			{
				pb.setVisibility(progressBar.getVisibility());
				pb.setEnabled(progressBar.isEnabled());
			}
			progressBar = pb;

			TextView tv = commonWebViewLayout.getTitleTextView();
			if(null != tv && null != titleTextView)
			{
				tv.setVisibility(titleTextView.getVisibility());
				tv.setEnabled(titleTextView.isEnabled());
			}
			titleTextView = tv;
		}
	}

	/**
	 * Returns true when the URL was consumed here, and false when the caller should load it in the
	 * web view. An empty URL or an empty scheme gives false. Checks run in this order: the
	 * deep-link scheme, then intent, then market, each compared case-insensitively, then
	 * case-sensitive prefix tests on the raw URL.
	 */
	private boolean checkUrlLoading(WebView webView, String url)
	{
		Log.v(TAG, "checkUrlLoading : " + url);

		if(TextUtils.isEmpty(url))
		{
			Log.w(TAG, "url is null or empty.");
			return false;
		}

		Uri uri = Uri.parse(url);
		if(null == uri)
		{
			Log.w(TAG, "Uri.parse(url) is null.");
			return false;
		}

		String scheme = uri.getScheme();
		String host = uri.getHost();
		String path = uri.getPath();
		Log.d(TAG, "scheme: " + scheme + ", host: " + host + ", path: " + path);

		if(TextUtils.isEmpty(scheme))
		{
			Log.d(TAG, "scheme is null of empty.");
			return false;
		}
		else if(scheme.equalsIgnoreCase(CommonWebViewDeepLinkManager.getScheme()))
		{
			if(TextUtils.isEmpty(host))
			{
				Log.w(TAG, "host is null or empty");
				// Returning true with no action makes a deep-link URL without a host a no-op
				// instead of a page load.
				return true;
			}

			if(host.equalsIgnoreCase("nmwebview"))
			{
				if(TextUtils.isEmpty(path))
				{
					Log.w(TAG, "path is null or empty");
					return true;
				}

				switch(path)
				{
					case "/paste":
						String callBack = uri.getQueryParameter("callback");
						String clipData = Utils.getClipData(activity);
						Log.v("clipData", clipData);
						// The clipboard is sent only if the callback is a valid function name, the
						// current page shares a host with pageUrl, and the clip is non-empty.
						// JSONObject.quote escapes the text into a JavaScript string literal.
						if(!TextUtils.isEmpty(callBack) && Utils.isValidJsFunctionName(callBack) && Utils.isSameHost(webView.getUrl(), pageUrl) && !TextUtils.isEmpty(clipData))
						{
							webView.loadUrl("javascript:" + callBack + "(" + JSONObject.quote(clipData) + ")");
						}
						else
						{
							Log.w(TAG, "clipData is null or empty");
						}
						break;

					case "/run":
						String gameCode = uri.getQueryParameter("gamecode");
						Log.d(TAG, "/run gameCode:" + gameCode);
						if(TextUtils.isEmpty(gameCode))
						{
							Log.d(TAG, "/run gameCode is null or empty");
							return true;
						}
						String gameInfoUrl = SessionImpl.getInstance().getUrl("gameInfoUrl");
						DialogUtility.showRunorInstallGame(activity, gameInfoUrl, gameCode, 0, null);
						break;

					case "/purchase":
						String productCode = uri.getQueryParameter("productCode");
						if(TextUtils.isEmpty(productCode))
						{
							Log.d(TAG, "/purchase productCode is null or empty");
							return true;
						}

						CommonWebViewDeepLinkManager.startDeepLink(
								CommonWebViewDeepLinkManager.getPurchaseUri(trackingId, productCode));
						break;

					case "/show":
						String showUrl = uri.getQueryParameter("url");
						Log.d(TAG, "/show url:" + showUrl);
						if(TextUtils.isEmpty(showUrl))
						{
							Log.d(TAG,"/show url is null or empty");
							return true;
						}

						CommonWebViewDeepLinkManager.startDeepLink(Uri.parse(showUrl));
						break;

					case "/reward":
						// The listener is told first, and the page's callback is then called with
						// no arguments.
						if ( uiViewListener != null )
							uiViewListener.onRewarded();

						String rewardCallback = uri.getQueryParameter("callback");
						if(!TextUtils.isEmpty(rewardCallback) && Utils.isValidJsFunctionName(rewardCallback))
						{
							webView.loadUrl("javascript:" + rewardCallback + "()");
						}
						break;

					default:
						Log.w(TAG, "undefined path.");
						break;
				}
			}
			else if(host.equalsIgnoreCase("app.event.manager"))
			{
				// The URI is passed through unchanged and the shared web view is closed right
				// after.
				CommonWebViewDeepLinkManager.startDeepLink(uri);
				CommonWebView.getInstance().close();
			}
			else
			{
				// Any other host is passed through appendClose and then appendCallback. When the
				// web view has no callback, the commonwebview scheme is used as the callback
				// value.
				url = CommonWebViewDeepLinkManager.appendClose(url).toString();

				CommonWebView commonWebView = CommonWebView.getInstance();
				String callback = commonWebView.getCallback();
				if(TextUtils.isEmpty(callback))
				{
					callback = COMMONWEBVIEW_SCHEME;
				}

				CommonWebViewDeepLinkManager.startDeepLink(CommonWebViewDeepLinkManager.appendCallback(url, callback));
			}
			return true;
		}
		else if(scheme.equalsIgnoreCase("intent"))
		{
			Intent intent = null;
			try
			{
				intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
				// Adding the BROWSABLE category and clearing the component and selector means the
				// intent can only resolve by its action and data, not by an explicit target.
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				intent.setComponent(null);
				intent.setSelector(null);

				activity.startActivity(intent);
			}
			catch(URISyntaxException ex)
			{
				ex.printStackTrace();
			}
			catch(ActivityNotFoundException ex)
			{
				if(null != intent)
				{
					// When no app handles the intent, its browser_fallback_url extra is loaded
					// first. Failing that, a market: details page for the intent's package is
					// opened. If neither exists, the URL is still reported as consumed.
					String redirectUrl = intent.getStringExtra("browser_fallback_url");
					if(!TextUtils.isEmpty(redirectUrl))
					{
						webView.loadUrl(redirectUrl);
						return true;
					}

					String marketPackage = intent.getPackage();
					if(!TextUtils.isEmpty(marketPackage))
					{
						Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + marketPackage));
						try
						{
							activity.startActivity(market);
						}
						catch(ActivityNotFoundException e)
						{
							e.printStackTrace();
						}
						return true;
					}
				}
			}
			return true;
		}
		else if(scheme.equalsIgnoreCase("market"))
		{
			try
			{
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				activity.startActivity(intent);
			}
			catch(ActivityNotFoundException ex)
			{
				ex.printStackTrace();
			}
			return true;
		}
		else if(url.startsWith(COMMONWEBVIEW_SCHEME))
		{
			// Only click/deeplink does something; any other commonwebview URL is swallowed.
			if(CLICK_HOST.equals(host) && DEEPLINK_PATH.equals(path))
			{
				String deeplinkUrl = uri.getQueryParameter("url");
				if(!TextUtils.isEmpty(deeplinkUrl))
				{
					CommonWebViewDeepLinkManager.startDeepLink(Uri.parse(deeplinkUrl));
				}
				else
				{
					Log.e(TAG, "click event: deeplink url is null");
				}
			}

			return true;
		}
		else if(url.startsWith(COMMONWEBSHOP_SCHEME))
		{
			if(CLICK_HOST.equals(host))
			{
				String productCode = uri.getQueryParameter("productCode");
				CommonWebViewDeepLinkManager.startDeepLink(
						CommonWebViewDeepLinkManager.getPurchaseUri(trackingId, productCode));
			}

			return true;
		}
		// run:// 으로 시작하는 url 처리
		else if(url.startsWith(RUN_URL))
		{
			Log.d(TAG, "RUN WINDOW");
			String gameCode = url.substring(6);
			String gameInfoUrl = SessionImpl.getInstance().getUrl("gameInfoUrl");
			DialogUtility.showRunorInstallGame(activity, gameInfoUrl, gameCode, 0, null);
			return true;
		}
		else if(url.contains(REWARD_STRING_1) || url.contains(REWARD_STRING_2))
		{
			// 리스너의 onRewarded() 호출
			Log.d(TAG, "showViewListener. onRewarded");
			if ( uiViewListener != null )
				uiViewListener.onRewarded();

			// action= 뒤에 붙은 url 로드
			int actionIndex = url.indexOf(ACTION_STRING);
			if( actionIndex > -1 )
			{
				String redirectedUrl = url.substring(actionIndex+ACTION_STRING.length());
				Log.d("shouldOverrideUrlLoading - substring", redirectedUrl);
				webView.loadUrl(redirectedUrl);
			}
			return true;
		}

		return false;
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
	{
		// Cancelling the result unblocks the page's script when no dialog can be shown. Returning
		// true stops WebView from showing its own dialog.
		if(null == activity)
		{
			Log.w(TAG, "onJsAlert. activity is null");
			result.cancel();
			return true;
		}
		if(activity.isFinishing())
		{
			Log.w(TAG, "onJsAlert. activity is finishing");
			result.cancel();
			return true;
		}

		new AlertDialog.Builder(activity)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						result.confirm();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						// Dismissing with back cancels the JsResult, so the page is never left
						// waiting.
						result.cancel();
					}
				})
				.create()
				.show();
		return true;
	}

	@Override
	public boolean onJsConfirm(WebView view, String url, String message, final JsResult result)
	{
		if(null == activity)
		{
			Log.w(TAG, "onJsConfirm. activity is null");
			result.cancel();
			return true;
		}
		// A cancelled confirm makes the page's confirm() return false.
		if(activity.isFinishing())
		{
			Log.w(TAG, "onJsConfirm. activity is finishing");
			result.cancel();
			return true;
		}

		new AlertDialog.Builder(activity)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						result.confirm();
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						result.cancel();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						result.cancel();
					}
				})
				.create()
				.show();
		return true;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress)
	{
		if(null != progressBar)
		{
			// Progress is written only while the bar is visible, so a bar that setLayout kept
			// hidden is left alone.
			if(progressBar.getVisibility() == View.VISIBLE)
			{
				progressBar.setProgress(newProgress);
			}
		}
	}

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback)
	{
		Log.d(TAG, "onShowCustomView");
		// While a custom view is shown, a new one is declined at once by telling its callback it
		// is hidden, and the first view stays.
		if(null != customView && null != callback)
		{
			callback.onCustomViewHidden();
			return;
		}

		if(null != fullScreenView)
		{
			fullScreenView.setVisibility(View.VISIBLE);
			fullScreenView.addView(view);
		}

		customView = view;
		customViewCallback = callback;
	}

	@Override
	public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback)
	{
		// requestedOrientation is ignored; the call is delegated to the two-argument form.
		this.onShowCustomView(view, callback);
	}

	@Override
	public void onHideCustomView()
	{
		Log.d(TAG, "onHideCustomView");
		// Without a shown view there is nothing to remove or report.
		if(null == customView)
		{
			return;
		}

		if(null != fullScreenView)
		{
			fullScreenView.setVisibility(View.GONE);
			fullScreenView.removeView(customView);
		}

		if(null != customViewCallback)
		{
			customViewCallback.onCustomViewHidden();
		}

		customView = null;
	}

	@Override
	public boolean onCreateWindow(final WebView currentWebView, boolean isDialog, boolean isUserGesture, Message resultMsg)
	{
		Log.v(TAG, "onCreateWindow");

		// The new window's view is never attached to the screen. Its onPageStarted sends the URL
		// to checkUrlLoading against the opener. It loads unhandled URLs there and then stops
		// itself, so each popup becomes either an app action or a navigation of the current page.
		WebView tempWebView = new WebView(activity);
		tempWebView.setWebViewClient(new WebViewClient()
		{
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				if(null != currentWebView)
				{
					if(!checkUrlLoading(currentWebView, url))
					{
						currentWebView.loadUrl(url);
					}
				}

				if(null != view)
				{
					view.stopLoading();
				}
			}
		});

		if(null != resultMsg)
		{
			WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
			if(null != transport)
			{
				transport.setWebView(tempWebView);
			}
			// The message must be sent for WebView to adopt the transport's view and begin loading
			// the popup URL into it.
			resultMsg.sendToTarget();
		}
		return true;
	}

	@Override
	public void onReceivedTitle(WebView view, String title)
	{
		Log.v(TAG, "onReceivedTitle. title: " + title);
		setTitleText(title);
	}

	public void setTitleText(String title)
	{
		if(null == titleTextView)
		{
			Log.w(TAG, "titleTextView is null");
			return;
		}

		//NOTE: exception of empty text
		String strNone = "";
		// A title that is empty, contains ://, or is longer than 50 characters is shown as empty
		// text. For example, a page whose title is its own URL, or a 51-character title, leaves
		// the text view blank.
		if(TextUtils.isEmpty(title))
		{
			title = strNone;
		}
		else if(title.contains("://"))
		{
			title = strNone;
		}
		else if(title.length() > TITLE_MAX_LENGTH)
		{
			title = strNone;
		}

		titleTextView.setText(title);
	}
}
