/*
 * Shows a fullscreen translucent dialog with one or two web pages, a terms page and a personal
 * page, each paired with an agree toggle and a cancel toggle. The layout is rebuilt by
 * adjustLayout on create and on every configuration change; the init steps there must keep their
 * order, because later steps use views and timers set up by earlier ones. Each page that has a URL
 * gets a Timer that reloads it every 10 seconds until the WebViewClient reports the page as
 * finished. Each toggle click ends in checkAllAgree. When both agree toggles are selected, it
 * records the agreement according to location and dismisses. When both cancel toggles are
 * selected, and only in LOCATION_INFO mode, it sets the cancel flags and dismisses instead.
 */
package com.zalvovan.uiview.tos;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvovan.Log;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.storage.SessionDataManager;
import com.zalvovan.uiview.ZalvovanDialog;
import com.zalvovan.uiview.TermsOfService;
import com.zalvovan.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class TermsOfServiceDialog extends ZalvovanDialog {

	private static final String TAG = TermsOfServiceDialog.class.getName();

	/**
	 * Tag set on the terms WebView so the shared webViewClient can tell which page raised a
	 * callback.
	 */
	private final String TERMS_WEBVIEW_TAG = "TERMS_WEBVIEW_TAG";

	private final String PERSONAL_WEBVIEW_TAG = "PERSONAL_WEBVIEW_TAG";

	private Activity activity;

	private int location;

	/**
	 * Decor view UI flags of the host activity, captured before the dialog appears and reapplied
	 * whenever the dialog gains focus.
	 */
	private int systemUiVisibility;

	/**
	 * Set only by checkAllAgree just before it dismisses; callers can read these flags after the
	 * dialog closes to learn which way it ended.
	 */
	public boolean isSelectedTermsOfService;

	public boolean isSelectedPersonal;
	
	/**
	 * Cancel flags are only set in LOCATION_INFO mode, since the cancel branch of checkAllAgree
	 * requires it.
	 */
	public boolean isSelectedTermsOfServiceCancel;
	
	public boolean isSelectedPersonalCancel;
	

	private String termsURL;
	
	private String personalURL;

	private ProgressBar termsProgressBar;
	
	private ProgressBar personalProgressBar;

	private Timer termsTimer;
	
	private Timer personalTimer;

	private WebView termsWebView;
	
	private WebView personalWebView;

	private TextView titleTextView;

	private FrameLayout termsAgreeButtonLayout;
	
	private FrameLayout personalAgreeButtonLayout;

	private FrameLayout termsAgreeCancelButtonLayout;
	
	private FrameLayout personalAgreeCancelButtonLayout;

	private ImageView termsAgreeCheckImageView;
	
	private ImageView personalAgreecheckImageView;
	
	private ImageView termsAgreeCancelCheckImageView;
	
	private ImageView personalAgreeCancelcheckImageView;

	private LinearLayout tosAgreeTotalLayout;
	
	private LinearLayout tosAgreeLayout;
	
	private LinearLayout termsAgreeLayout;
	
	private LinearLayout personalAgreeLayout;
	
	private TextView termsAgreeTextView;
	
	private TextView personalAgreeTextView;

	private TextView termsAgreeCancelTextView;
	
	private TextView personalAgreeCancelTextView;

	/**
	 * Passed as the Toast duration; 1 equals Toast.LENGTH_LONG.
	 */
	private final int TERMS_OF_SERVICE_TOAST_TIME = 1;

	/**
	 * Written in onPageFinished on the UI thread and polled by the reload TimerTask on the timer
	 * thread; once true, the next tick cancels that timer.
	 */
	private boolean finishTermsWebViewLoad;
	
	private boolean finishPersonalWebViewLoad;

	public TermsOfServiceDialog(Activity activity, String termsURL, String personalURL, int location) {
		// The fullscreen translucent theme makes the dialog cover the host activity.
		super(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		this.activity = activity;

		this.termsURL = termsURL;
		this.personalURL = personalURL;
		this.location = location;

		// getSystemUiVisibility exists only from API 11, so on older devices the field stays 0 and
		// is never applied.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			this.systemUiVisibility = activity.getWindow().getDecorView().getSystemUiVisibility();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		adjustLayout();
	}

	@Override
	public void onConfigurationChanged() {
		super.onConfigurationChanged();

		adjustLayout();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// Reapplying the host's flags on focus gain keeps the dialog window consistent with the
		// activity's fullscreen or hidden-bar state.
		if (hasFocus) {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				getWindow().getDecorView().setSystemUiVisibility(this.systemUiVisibility);
			}
		}
	}

	/**
	 * Called again from onConfigurationChanged, so every view reference and both timers are
	 * re-created for the new layout.
	 */
	private void adjustLayout() {
		setContentView(Utils.getResourceId(activity.getApplicationContext(), "layout", "nm_tos"));

		this.initTimer();

		this.initTitleTextView();
		
		this.initButtonLayout();
		
		this.initButton();

		this.initLayout();

		this.initProgressBar();

		this.initWebView();
	}
	
	/**
	 * A timer is created only for a non-empty URL; initWebView schedules reloads only when the
	 * timer is non-null, so an absent page is never polled.
	 */
	private void initTimer() {
		if (!TextUtils.isEmpty(this.termsURL)) {
			this.termsTimer = new Timer();
		}
		
		if (!TextUtils.isEmpty(this.personalURL)) {
			this.personalTimer = new Timer();
		}
	}

	/**
	 * Must run after initButtonLayout, because it preselects button layouts found there.
	 */
	private void initLayout() {
		this.tosAgreeTotalLayout = (LinearLayout) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_tos_agree_total_layout"));
		this.tosAgreeLayout = (LinearLayout) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_tos_agree_layout"));
		this.termsAgreeLayout = (LinearLayout) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_tos_terms_layout"));
		this.personalAgreeLayout = (LinearLayout) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_tos_personal_layout"));

		// An empty URL hides that section and marks its agree and cancel toggles as already
		// selected, so checkAllAgree waits only on the other page. For example, with no personal
		// URL, one tap on the terms agree toggle completes the agreement.
		if (true == TextUtils.isEmpty(this.termsURL)) {
			this.termsAgreeLayout.setVisibility(View.GONE);
			this.termsAgreeButtonLayout.setSelected(true);
			this.termsTimer = null;
			this.termsAgreeCancelButtonLayout.setSelected(true);
		}
		
		if (true == TextUtils.isEmpty(this.personalURL)) {
			this.personalAgreeLayout.setVisibility(View.GONE);
			this.personalAgreeButtonLayout.setSelected(true);
			this.personalTimer = null;
			this.personalAgreeCancelButtonLayout.setSelected(true);
		}
		
		// Outside LOCATION_INFO the cancel toggles are hidden but left selected; checkAllAgree
		// still cannot take its cancel branch, because that branch also requires LOCATION_INFO.
		if(TermsOfService.LOCATION_INFO != this.location){
			this.termsAgreeCancelButtonLayout.setVisibility(View.GONE);
			this.termsAgreeCancelButtonLayout.setSelected(true);
			this.personalAgreeCancelButtonLayout.setVisibility(View.GONE);
			this.personalAgreeCancelButtonLayout.setSelected(true);
		}

		// With only the terms page shown, the agree row gets a weight sum of 1 and 50 px of
		// padding: top and bottom in portrait, left and right in landscape.
		if (true == TextUtils.isEmpty(this.personalURL)) {
			this.tosAgreeLayout.setWeightSum(1);
			this.tosAgreeLayout.setGravity(Gravity.NO_GRAVITY);

			Context applicationContext = activity.getApplicationContext();

			if (applicationContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				this.tosAgreeTotalLayout.setPadding(0, 50, 0, 50);
			} else {
				this.tosAgreeTotalLayout.setPadding(50, 0, 50, 0);
			}
		}
	}

	/**
	 * Tolerates a missing progress bar by logging instead of failing, since initProgressBar only
	 * warns when the view is absent.
	 */
	private void setTermsProgressBar(int visible) {
		if (this.termsProgressBar == null) {
			Log.w(TAG, "termsProgressBar is null");
		} else {
			this.termsProgressBar.setVisibility(visible);
		}
	}
	
	private void setPersonalProgressBar(int visible) {
		if (this.personalProgressBar == null) {
			Log.w(TAG, "personalProgressBar is null");
		} else {
			this.personalProgressBar.setVisibility(visible);
		}
	}

	private void initProgressBar() {
		this.termsProgressBar = (ProgressBar) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_tos_terms_progressbar"));
		if (this.termsProgressBar == null) {
			Log.w(TAG, "nm_tos_view_progressbar is not found. nm_tos.xml is modified?");
		}
		
		this.personalProgressBar = (ProgressBar) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_tos_personal_progressbar"));
		if (this.personalProgressBar == null) {
			Log.w(TAG, "nm_tos_view_progressbar is not found. nm_tos.xml is modified?");
		}
	}

	/**
	 * Shared by both WebViews. Any view whose tag is not TERMS_WEBVIEW_TAG falls to the personal
	 * branch. getTag is non-null here because initWebView sets both tags before calling loadUrl.
	 */
	WebViewClient webViewClient = new WebViewClient() {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Shows the matching spinner while a page, or a timer-triggered reload, is loading.
			if (view.getTag().equals(TERMS_WEBVIEW_TAG) == true) {
				setTermsProgressBar(View.VISIBLE);
			} else {
				setPersonalProgressBar(View.VISIBLE);
			}
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Hides the spinner and raises the finished flag that stops that page's reload timer.
			if (view.getTag().equals(TERMS_WEBVIEW_TAG) == true) {
				setTermsProgressBar(View.GONE);
				finishTermsWebViewLoad = true;
			} else {
				setPersonalProgressBar(View.GONE);
				finishPersonalWebViewLoad = true;
			}
			super.onPageFinished(view, url);
		}
	};

	WebChromeClient webChromeClient = new WebChromeClient() {
	};

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {

		// Terms
		this.termsWebView = (WebView) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_tos_terms_webview"));

		if (this.termsWebView == null) {
			throw new Error("nm_tos_terms_webview is not found. nm_tos.xml is modified?");
		}

		this.termsWebView.getSettings().setJavaScriptEnabled(true);
		this.termsWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		this.termsWebView.getSettings().setSupportMultipleWindows(true);
		this.termsWebView.setTag(TERMS_WEBVIEW_TAG);

		this.termsWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		this.termsWebView.setWebViewClient(this.webViewClient);
		this.termsWebView.setWebChromeClient(this.webChromeClient);

		// The first load happens at once; the timer below only repeats it for as long as
		// onPageFinished has not fired.
		this.termsWebView.loadUrl(this.termsURL);

		// Reload every 10 seconds until the page has finished loading
		if (this.termsTimer != null) {
			// The task runs on the Timer's background thread, so the reload is posted to the UI
			// thread, where WebView must be used. The first check comes after 10 seconds and then
			// every 10 seconds. Once the flag is set, the next tick cancels the timer and clears
			// the field.
			TimerTask task = new TimerTask() {

				@Override
				public void run() {
					if (finishTermsWebViewLoad == false) {
						activity.runOnUiThread(new Runnable() {
							public void run() {
								termsWebView.loadUrl(termsURL);
							}
						});
					} else {

						if (termsTimer != null) {
							termsTimer.cancel();
							termsTimer = null;
						}

					}
				}
			};
			this.termsTimer.schedule(task, 10000, 10000);
		}
		
		// personal
		this.personalWebView = (WebView) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_tos_personal_webview"));

		if (this.personalWebView == null) {
			throw new Error("nm_tos_personal_webview is not found. nm_tos.xml is modified?");
		}

		this.personalWebView.getSettings().setJavaScriptEnabled(true);
		this.personalWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		this.personalWebView.getSettings().setSupportMultipleWindows(true);
		this.personalWebView.setTag(PERSONAL_WEBVIEW_TAG);

		this.personalWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		this.personalWebView.setWebViewClient(this.webViewClient);
		this.personalWebView.setWebChromeClient(this.webChromeClient);
		
		this.personalWebView.loadUrl(this.personalURL);

		// Same reload-until-finished scheme as the terms page, driven by
		// finishPersonalWebViewLoad.
		if (this.personalTimer != null) {
			TimerTask task = new TimerTask() {

				@Override
				public void run() {
					if (finishPersonalWebViewLoad == false) {
						activity.runOnUiThread(new Runnable() {
							public void run() {
								personalWebView.loadUrl(personalURL);
							}
						});
					} else {

						if (personalTimer != null) {
							personalTimer.cancel();
							personalTimer = null;
						}

					}
				}
			};
			
			this.personalTimer.schedule(task, 10000, 10000);
		}
	}

	private void initTitleTextView() {
		this.titleTextView = (TextView) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_tos_title"));

		if (this.titleTextView == null) {
			Log.w(TAG, "nm_termsOfService_view_title is not found. nm_tos_view.xml is modified?");
		} else {
			int titleId;
			
			// LOCATION_INFO uses its own title string resource; every other location uses the
			// general terms title.
			if(TermsOfService.LOCATION_INFO == this.location){
				titleId = Utils.getResourceId(activity.getApplicationContext(), "string", "nm_terms_of_service_lbs_title");
			}else{
				titleId = Utils.getResourceId(activity.getApplicationContext(), "string", "nm_terms_of_service_title");
			}

			String titleText = activity.getApplicationContext().getResources().getString(titleId);

			this.titleTextView.setText(titleText);
		}
	}
	
	/**
	 * Each of the four listeners flips its layout's selected state and swaps its check image. A
	 * selected toggle becomes unselected with the plain check drawable; an unselected one becomes
	 * selected with the pressed drawable. Each click then re-evaluates completion through
	 * checkAllAgree.
	 */
	private void initButtonLayout() {
		this.termsAgreeButtonLayout = (FrameLayout) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_tos_terms_button_layout"));
		this.personalAgreeButtonLayout = (FrameLayout) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_tos_personal_button_layout"));
		this.termsAgreeCancelButtonLayout = (FrameLayout) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_tos_terms_cancel_button_layout"));
		this.personalAgreeCancelButtonLayout = (FrameLayout) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_tos_personal_cancel_button_layout"));

		this.termsAgreeButtonLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.v(TAG, "termsAgreeButtonLayout click");
				if (true == termsAgreeButtonLayout.isSelected()) {
					int resID = Utils.getResourceId(activity, "drawable", "nm_tos_agree_check");
					termsAgreeCheckImageView.setBackgroundResource(resID);

					termsAgreeButtonLayout.setSelected(false);
				} else {
					int resID = Utils.getResourceId(activity, "drawable", "nm_tos_agree_check_pressed");
					termsAgreeCheckImageView.setBackgroundResource(resID);

					termsAgreeButtonLayout.setSelected(true);
				}

				checkAllAgree();
			}

		});
		this.termsAgreeCancelButtonLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (true == termsAgreeCancelButtonLayout.isSelected()) {
					int resID = Utils.getResourceId(activity, "drawable", "nm_tos_agree_check");
					termsAgreeCancelCheckImageView.setBackgroundResource(resID);
					termsAgreeCancelButtonLayout.setSelected(false);
				}
				else { 
					int resID = Utils.getResourceId(activity, "drawable", "nm_tos_agree_check_pressed");
					termsAgreeCancelCheckImageView.setBackgroundResource(resID);
					termsAgreeCancelButtonLayout.setSelected(true);
				}
				checkAllAgree();
			}
			
		});
		this.personalAgreeButtonLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (true == personalAgreeButtonLayout.isSelected()) {
					int resID = Utils.getResourceId(activity, "drawable", "nm_tos_agree_check");
					personalAgreecheckImageView.setBackgroundResource(resID);
					personalAgreeButtonLayout.setSelected(false);
				}
				else { 
					int resID = Utils.getResourceId(activity, "drawable", "nm_tos_agree_check_pressed");
					personalAgreecheckImageView.setBackgroundResource(resID);
					personalAgreeButtonLayout.setSelected(true);
				}
				checkAllAgree();
			}
			
		}); 
		this.personalAgreeCancelButtonLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (true == personalAgreeCancelButtonLayout.isSelected()) {
					int resID = Utils.getResourceId(activity, "drawable", "nm_tos_agree_check");
					personalAgreeCancelcheckImageView.setBackgroundResource(resID);
					personalAgreeCancelButtonLayout.setSelected(false);
				}
				else { 
					int resID = Utils.getResourceId(activity, "drawable", "nm_tos_agree_check_pressed");
					personalAgreeCancelcheckImageView.setBackgroundResource(resID);
					personalAgreeCancelButtonLayout.setSelected(true);
				}
				checkAllAgree();
			}
			
		});

	}

	/**
	 * Must run before initLayout and after initButtonLayout: it fills the image and text views the
	 * click listeners use, and styles the terms agree button.
	 */
	private void initButton() {
		this.termsAgreeCheckImageView = (ImageView) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_tos_terms_imageview"));
		this.personalAgreecheckImageView = (ImageView) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_tos_personal_imageview"));
		
		this.termsAgreeCancelCheckImageView = (ImageView) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_tos_terms_cancel_imageview"));
		this.personalAgreeCancelcheckImageView = (ImageView) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_tos_personal_cancel_imageview"));
		
		this.termsAgreeTextView = (TextView) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_tos_terms_textview"));
		int agreeId = Utils.getResourceId(activity.getApplicationContext(), "string", "nm_terms_of_service_accept");
		String agreeText = activity.getApplicationContext().getResources().getString(agreeId);
		this.termsAgreeTextView.setText(agreeText);
		
		this.termsAgreeCancelTextView = (TextView) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_tos_terms_cancel_textview"));
		int cancelId = Utils.getResourceId(activity.getApplicationContext(), "string", "nm_terms_of_service_cancel");
		String cancelText = activity.getApplicationContext().getResources().getString(cancelId);
		this.termsAgreeCancelTextView.setText(cancelText);
		
		this.personalAgreeTextView = (TextView) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_tos_personal_textview"));
		// The personal agree label reuses the accept string loaded for the terms label.
		this.personalAgreeTextView.setText(agreeText);
		
		this.personalAgreeCancelTextView = (TextView) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_tos_personal_cancel_textview"));
		
		// In LOCATION_INFO mode the terms agree button gets the pressed background and black text.
		if(TermsOfService.LOCATION_INFO == this.location){
			int backgroundId = Utils.getResourceId(activity, "drawable", "nm_tos_agree_pressed");
			this.termsAgreeButtonLayout.setBackgroundResource(backgroundId);
			this.termsAgreeTextView.setTextColor(Color.BLACK);
		}
	}

	/**
	 * Agreement takes priority: if both agree toggles are selected, the cancel toggles are not
	 * checked. Toggles preselected for an absent page count as selected, so with a single page one
	 * tap can finish the dialog.
	 */
	private void checkAllAgree() {
		if (true == termsAgreeButtonLayout.isSelected() && true == personalAgreeButtonLayout.isSelected()) {

			this.isSelectedTermsOfService = true;
			this.isSelectedPersonal = true;
			
			// TERMS_OF_SERVICE stores consent through SessionDataManager. LOCATION_INFO stores it
			// locally through TosDataManager, and also sends it through TosNetwork when the
			// session has an agreementUrl. If agreementUrl is null, the network call is skipped
			// and only logged.
			if(TermsOfService.TERMS_OF_SERVICE == location){
				SessionDataManager.setAgreeTermsOfService(activity, SessionImpl.getInstance().getPlayerID());
			}else if(TermsOfService.LOCATION_INFO == location){
				TosDataManager.setLocalLBSAgreement(activity, SessionImpl.getInstance().getPlayerID());
				
				String agreementUrl = SessionImpl.getInstance().getUrl("agreementUrl");
				if(agreementUrl != null){
					Log.i(TAG, "agreementUrl : " + agreementUrl);
					
					String playerId = SessionImpl.getInstance().getPlayerID();
					String gameCode =  ConfigurationImpl.getInstance().getGameCode();
					String token = SessionImpl.getInstance().getGameToken();
					TosNetwork.registerLBSAgreement(agreementUrl, playerId, gameCode, token);
				}else{
					Log.i(TAG, "agreementUrl is null");
				}
			}

			// Only for TERMS_OF_SERVICE with session country code KR: shows a Korean confirmation
			// toast built from the app label and today's date. getCountryCode must return non-null
			// here, because equals is called on it.
			if(TermsOfService.TERMS_OF_SERVICE == this.location && SessionImpl.getInstance().getCountryCode().equals("KR")){
				// labelRes is the string resource of the application label in the manifest,
				// resolved through the activity.
				int applicationNameId = activity.getApplicationInfo().labelRes;
				String applicationTitle = activity.getString(applicationNameId);			
				Toast.makeText(activity, "[ " + applicationTitle + " ] " + getCurrentTime() + " 푸시 알림 수신 동의가 처리되었습니다.", TERMS_OF_SERVICE_TOAST_TIME).show();
			}
			
			// Runs after the records are written, so both flags are already true when dismiss
			// listeners fire.
			dismiss();
		}else if(true == this.termsAgreeCancelButtonLayout.isSelected() && true == this.personalAgreeCancelButtonLayout.isSelected() && TermsOfService.LOCATION_INFO == this.location){
			this.isSelectedTermsOfServiceCancel = true;
			this.isSelectedPersonalCancel = true;
			dismiss();
		}
	}

	/**
	 * Formats the current time in the default locale and time zone as a zero-padded year, month
	 * and day separated by ". ", for the confirmation toast.
	 */
	private String getCurrentTime() {

		long currentTime = System.currentTimeMillis();
		Date currentDate = new Date(currentTime);
		SimpleDateFormat curDateFormat = new SimpleDateFormat("yyyy. MM. dd");
		String currentDateString = curDateFormat.format(currentDate);

		return currentDateString;
	}
}
