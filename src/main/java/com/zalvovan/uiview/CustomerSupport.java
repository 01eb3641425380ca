/*
 * A single shared customer support plug-in builds a support-page URL from session, configuration
 * and device data, then shows it in a CustomerSupportDialog. It is reached through show() or
 * through deep links with the paths /show, /close and /callback. Page locations are integers
 * offset from a base set by setLocation, and getPageName maps them back to page names.
 * initializeConsult must succeed before getConsultUrl runs, because it fills gameCode and pinId.
 * The dialog is created on the main thread and the field is cleared on dismiss, which also
 * restores the orientation captured in onCreatedSession.
 */
package com.zalvovan.uiview;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.zalvovan.UIView;
import com.zalvovan.cache.NetworkExtensionCache;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ChannelManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.plugin.IDeepLink;
import com.zalvovan.plugin.IUIView;
import com.zalvovan.uiview.customersupport.CustomerSupportDataManager;
import com.zalvovan.uiview.customersupport.CustomerSupportDeepLinkManager;
import com.zalvovan.uiview.customersupport.CustomerSupportDialog;
import com.zalvovan.uiview.customersupport.CustomerSupportLog;
import com.zalvovan.util.CookieHelper;
import com.zalvovan.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * CustomerSupport module
 *
 * CustomerSupport UI View Interface is implemented.
 */
public class CustomerSupport implements IUIView, IDeepLink {

	private static final String TAG = CustomerSupport.class.getName();

	/**
	 * Indexed by location minus DEFAULT_LOCATION in getPageName, so the order must match the LOC_
	 * offsets: index 0 is home and index 4 is myList.
	 */
	private static final String[] CUSTOMER_SUPPORT_PAGE_NAMES = { "home", "faq", "consult", "guide", "myList" };

	public static final String VERSION = "1.4.2.4002.1";
	/**
	 * Offsets added to the base in setLocation; for example, base 100 gives HOME 100, FAQ 101,
	 * INQUIRY 102, GUIDE 103 and INQUIRY_HISTORY 104.
	 */
	private static final int LOC_HOME = 0;
	private static final int LOC_FAQ = 1;
	private static final int LOC_INQUIRY = 2;
	private static final int LOC_GUIDE = 3;
	private static final int LOC_INQUIRY_HISTORY = 4;

	/**
	 * Filled by initializeConsult from the configuration and read by getConsultUrl, so it is only
	 * current after a successful initializeConsult.
	 */
	private String gameCode;
	private String partnerCode = "zalvovan";
	private String consultType = "SDTY0003";

	/**
	 * Set to the session player ID in initializeConsult and sent as the value of four query
	 * parameters.
	 */
	private String pinId;
	/**
	 * Appended to the URL only when non-empty.
	 */
	private String mobileNumber;
	private final String osType = "DVTY0001";

	/**
	 * Static and captured once per session creation; used as the restore target on dismiss and as
	 * the applied orientation when rotation is not enabled.
	 */
	private static int savedOrientation;
	private CustomerSupportDialog customerSupportDialog;

	/**
	 * Lower bound for getPageName. Until setLocation runs, this and all the public locations are
	 * 0, so only location 0 passes the deep-link check, and it maps to home.
	 */
	private static int DEFAULT_LOCATION;
	/**
	 * customer support page location - default: Homepage
	 */
	public static int HOME;
	/**
	 * customer support page location - FAQ
	 */
	public static int FAQ;
	/**
	 * customer support page location - Inquiry
	 */
	public static int INQUIRY;
	/**
	 * customer support page location - Guide
	 */
	public static int GUIDE;
	/**
	 * customer support page location - Inquiry History
	 */
	public static int INQUIRY_HISTORY;

	/**
	 * Wrapper made by showConsult around the caller's listener; a /callback deep link calls its
	 * onClosed, which also clears this field.
	 */
	private UIView.UIViewListener savedListener;
	/**
	 * Callback parameter of the last /show deep link, exposed by getCallback and cleared when the
	 * dialog closes or on /close.
	 */
	private String callbackKit;
	/**
	 * True from the constructor; it controls both setting the orientation on show and restoring it
	 * on dismiss.
	 */
	private boolean useOrientation;
	/**
	 * Set through setViewConfiguration, or built lazily with builder defaults on the first show or
	 * /show.
	 */
	private CustomerSupportViewConfiguration configuration;

	/**
	 * Private so the only instance comes from CustomerSupportHolder; it logs the plug-in version
	 * once on creation.
	 */
	private CustomerSupport() {
		Log.i(TAG, "[Plug-in Version] CustomerSupport : " + VERSION);

		useOrientation = true;
	}

	/**
	 * Set CustomerSupport page location - base(HOME), FAQ, INQUIRY, GUIDE, INQUIRY_HISTORY(MYLIST)
	 *
	 * @param baseLocation tag param
	 * @param endLocation tag param
	 */
	@Override
	public void setLocation(int baseLocation, int endLocation) {
		// All five public locations move together; setLocation(100, x) makes HOME 100 through
		// INQUIRY_HISTORY 104, and endLocation is not used.
		DEFAULT_LOCATION = baseLocation;
		HOME = baseLocation + LOC_HOME;
		FAQ = baseLocation + LOC_FAQ;
		INQUIRY = baseLocation + LOC_INQUIRY;
		GUIDE = baseLocation + LOC_GUIDE;
		INQUIRY_HISTORY = baseLocation + LOC_INQUIRY_HISTORY;
	}

	/**
	 * Show CustomerSupport page
	 *
	 * @param location    CustomerSupport page location.
	 * @param UIViewListener UIView Listener. null is allowed.
	 */
	@Override
	public void show(int location, UIView.UIViewListener UIViewListener) {

		// The default configuration is built once and kept for every later call.
		if (configuration == null) {
			configuration = new CustomerSupportViewConfiguration.Builder()
					.build();
		}

		// A null current activity is reported to the listener as onFailed inside showConsult.
		showConsult(ActivityManager.getInstance().getActivity(), location, configuration, UIViewListener);
	}

	/**
	 * Close CustomerSupport view
	 */
	@Override
	public void close() {
		// Only asks the dialog to close; the field is reset to null by the dismiss listener set in
		// showCustomerSupportDialog.
		if(customerSupportDialog != null) {
			customerSupportDialog.close();
		}
	}

	/**
	 * onResume for lifecycle for Activity
	 */
	@Override
	public void onResume() {
		// Forwarded only while the dialog is visible.
		if(customerSupportDialog != null && customerSupportDialog.isShowing()){
			customerSupportDialog.onResume();
		}
	}

	/**
	 * onStop for lifecycle for Activity
	 */
	@Override
	public void onStop() {

	}

	/**
	 * onPause for lifecycle for Activity
	 */
	@Override
	public void onPause() {
		if(customerSupportDialog != null && customerSupportDialog.isShowing()){
			customerSupportDialog.onPause();
		}
	}

	/**
	 * onDestroy for lifecycle for Activity
	 */
	@Override
	public void onDestroy() {
		if(customerSupportDialog != null) {
			customerSupportDialog.close();
		}
	}

	/**
	 * onConfigurationChanged for lifecycle for Activity
	 *
	 * @param configuration The new device configuration.
	 */
	@Override
	public void onConfigurationChanged(Configuration configuration) {
		if(customerSupportDialog != null && customerSupportDialog.isShowing()){
			customerSupportDialog.onConfigurationChanged();
		}
	}

	/**
	 * onActivityResult for the result of Activity
	 *
	 * @param requestCode The integer request code originally supplied to startActivityForResult(), allowing you to identify who this result came from.
     * @param resultCode  The integer result code returned by the child activity through its setResult().
     * @param data        An Intent, which can return result data to the caller (various data can be attached to Intent "extras").
	 */
	@Override
	public void onActivityResult (int requestCode, int resultCode, Intent data) {
		// Only the dialog's file-upload request code is forwarded; all other results are ignored.
		if (requestCode == CustomerSupportDialog.UPLOAD_FILE_REQUEST_CODE) {
			if (customerSupportDialog != null) {
				customerSupportDialog.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	/**
	 * onRequestPermissionsResult
	 *
	 * @param requestCode The request code passed in requestPermissions(android.app.Activity, String[], int)
	 * @param permissions The requested permissions. Never null.
	 * @param grantResults The grant results for the corresponding permissions which is either PERMISSION_GRANTED or PERMISSION_DENIED. Never null.
	 */
	@Override
	public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults) {
	}

	/**
	 * onCreatedSession for SessionHandler Interface
	 */
	@Override
	public void onCreatedSession() {
		// isNewVersion stores VERSION as a side effect, so the new-version log is sent once per
		// change of plug-in version on a device.
		if (isNewVersion(ActivityManager.getInstance().getApplicationContext())) {
			CustomerSupportLog.sendNewVersion("CustomerSupport", VERSION, ConfigurationImpl.getInstance().getGameCode());
		}

		// This orientation is what the dialog falls back to and restores on dismiss.
		savedOrientation = ActivityManager.getInstance().getActivity().getRequestedOrientation();
	}

	/**
	 * onInitializedSession for SessionHandler Interface
	 */
	@Override
	public void onInitializedSession() {

	}

	/**
	 * onUpdatedSession for SessionHandler Interface
	 *
	 * @param count    updated callback count
	 */
	@Override
	public void onUpdatedSession(int count) {

	}

	/**
	 * onSignedSession for SessionHandler Interface
	 */
	@Override
	public void onSignedSession() {

	}

	private void showAlertDialog(final Activity context, final String errorCode) {
		// Dialogs must be built on the UI thread, so a call from any other thread re-posts itself
		// to the main looper and returns.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					showAlertDialog(context, errorCode);
				}
			});
			return;
		}

		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			// Text is looked up by resource name; a missing resource throws
			// Resources.NotFoundException, which the catch below logs, and no dialog is shown.
			String message = context.getString(Utils.getStringId(context.getApplicationContext(), "nm_customersupport_unexpected_error"));
			String confirm = context.getString(Utils.getStringId(context.getApplicationContext(), "nm_customersupport_confirm"));

			// Shown as the localized message followed by the code in brackets, for example "...
			// [-5510100]".
			builder.setMessage(message + " [" + errorCode + "]");

			builder.setPositiveButton(confirm, null);

			// Skipped for a finishing activity, whose window can no longer host a dialog.
			if (!context.isFinishing()) {
				builder.create().show();
			}
		}
		catch (Resources.NotFoundException exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * onDeepLink for IDeepLink Interface
	 */
	@Override
	public void onDeepLink(Uri uri) {
		// Checks run in order (activity, uri, path), and each failure after the activity check
		// shows an alert with its own code.
		com.zalvovan.Log.d(TAG, "onDeepLink: " + uri);
		Activity activity = ActivityManager.getInstance().getActivity();
		if (activity == null) {
			com.zalvovan.Log.w(TAG, "activity is null");
			return;
		}

		if (uri == null) {
			com.zalvovan.Log.w(TAG, "onDeepLink: uri is null");
			showAlertDialog(activity, "-5510100");
			return;
		}

		String path = uri.getPath();
		if (TextUtils.isEmpty(path)) {
			com.zalvovan.Log.w(TAG, "path is null or empty.");
			showAlertDialog(activity, "-5510101");
			return;
		}

		switch (path) {
			case "/show":
				// Any of these may be null; a missing or non-numeric location makes parseInt throw
				// NumberFormatException, handled below with the same code as an undefined
				// location.
				String strLocation = uri.getQueryParameter("location");
				final String callback = uri.getQueryParameter("callback");
				String close = uri.getQueryParameter("close");
				com.zalvovan.Log.d(TAG, "/show location: " + strLocation + ", callback: " + callback + ", close: " + close);

				String consultUrl;
				int location;
				try {
					// The URL is checked before the location, so a missing consultUrl is reported
					// even when the location is also bad.
					consultUrl = SessionImpl.getInstance().getUrl("consultUrl");
					if (TextUtils.isEmpty(consultUrl)) {
						com.zalvovan.Log.w(TAG, "consultUrl is null or empty");
						showAlertDialog(activity, "-5511002");
						return;
					}

					location = Integer.parseInt(strLocation);
					// The value must equal one of the five locations from setLocation; with base
					// 100, location=105 is rejected.
					if (!(location == HOME || location == FAQ || location == INQUIRY || location == GUIDE || location == INQUIRY_HISTORY)) {
						com.zalvovan.Log.w(TAG, "not defined location.");
						showAlertDialog(activity, "-5511101");
						return;
					}

					// Must run before getConsultUrl, which reads the gameCode and pinId set here.
					boolean isInitialized = initializeConsult(activity.getApplicationContext());
					if (!isInitialized) {
						com.zalvovan.Log.w(TAG, "invalid configuration.");
						showAlertDialog(activity, "-5511102");
						return;
					}

					if (TextUtils.isEmpty(SessionImpl.getInstance().getGameToken())) {
						com.zalvovan.Log.w(TAG, "not authenticated.");
						showAlertDialog(activity, "-5510001");
						return;
					}

					// This path calls showCustomerSupportDialog directly, so the once-per-day
					// suppression check in showConsult does not apply to deep links.
					consultUrl = getConsultUrl(activity.getApplicationContext(), consultUrl, location);
					com.zalvovan.Log.d(TAG, "url: " + consultUrl);
				}
				catch (NumberFormatException e) {
					e.printStackTrace();

					com.zalvovan.Log.w(TAG, "wrong location.");
					showAlertDialog(activity, "-5511101");
					return;
				}

				if (configuration == null) {
					configuration = new CustomerSupportViewConfiguration.Builder()
							.build();
				}

				// Stored before the dialog opens so getCallback returns it while the page is
				// showing.
				callbackKit = callback;
				// The close deep link is started right away, before the dialog is shown, not when
				// it closes.
				if (!TextUtils.isEmpty(close)) {
					com.zalvovan.Log.d(TAG, "start close deeplink.");
					Uri closeUri = CustomerSupportDeepLinkManager.getCloseUri(close);
					CustomerSupportDeepLinkManager.startDeepLink(closeUri);
				}

				// This listener is not kept in savedListener, so a later /callback deep link does
				// not reach it.
				showCustomerSupportDialog(activity, consultUrl, configuration, new UIView.UIViewListener() {

					@Override
					public void onOpened() {
						com.zalvovan.Log.d(TAG, "onDeepLink CustomerSupport Opened");
					}

					@Override
					public void onClosed() {
						com.zalvovan.Log.d(TAG, "onDeepLink CustomerSupport Closed");
						// The callback deep link fires only after the dialog closes and only when
						// the parameter was given.
						if (!TextUtils.isEmpty(callback)) {
							com.zalvovan.Log.d(TAG, "start callback deeplink.");
							Uri callbackUri = CustomerSupportDeepLinkManager.getCallbackUri(callback);
							CustomerSupportDeepLinkManager.startDeepLink(callbackUri);
						}

						callbackKit = null;
					}

					@Override
					public void onFailed() {
						com.zalvovan.Log.d(TAG, "onDeepLink CustomerSupport Failed");
					}

					@Override
					public void onRewarded() {
						com.zalvovan.Log.d(TAG, "onDeepLink CustomerSupport Rewarded");
						// Every reward from the page starts the rewarded deep link; there is no
						// parameter to turn it off.
						Uri rewardedUri = CustomerSupportDeepLinkManager.getRewardedUri();
						CustomerSupportDeepLinkManager.startDeepLink(rewardedUri);
					}
				});

				break;

			case "/close":
				// dismiss triggers the dismiss listener, which restores the orientation and nulls
				// the field.
				if (customerSupportDialog != null) {
					customerSupportDialog.dismiss();
				}

				callbackKit = null;
				break;

			case "/callback":
				// Reaches only the listener saved by showConsult; its onClosed also clears
				// savedListener and callbackKit.
				if (savedListener != null) {
					savedListener.onClosed();
				}

				break;

			default:
				com.zalvovan.Log.w(TAG, "undefined path.");
				showAlertDialog(activity, "-5510102");
				return;
		}
	}

	/**
	 * get callback parameter value
	 *
	 * @return callback value
	 */
	public String getCallback() {
		return callbackKit;
	}

	/**
	 * Returns true once per stored-version change, because the new VERSION is written before
	 * returning.
	 */
	boolean isNewVersion (Context applicationContext) {
		String localVersion = CustomerSupportDataManager.getVersion(applicationContext);
		if (!localVersion.equals(VERSION)) {
			CustomerSupportDataManager.setVersion(applicationContext, VERSION);
			return true;
		}

		return false;
	}

	/**
	 * Checks run in order (activity, permission, URL, game token), and each failure reports
	 * onFailed to the caller's listener, which may be null.
	 */
	private void showConsult(Activity activity, int location, CustomerSupportViewConfiguration customerSupportViewConfiguration, UIView.UIViewListener UIViewListener) {

		// invalid activity.
		if (activity == null) {
			if (UIViewListener != null) {
				UIViewListener.onFailed();
			}
			return;
		}

		boolean initializedConsult = initializeConsult(activity.getApplicationContext());
		if (!initializedConsult) {
			if (UIViewListener != null) {
				UIViewListener.onFailed();
			}
			return;
		}

		String consultUrl = SessionImpl.getInstance().getUrl("consultUrl");
		if(TextUtils.isEmpty(consultUrl)) {
			com.zalvovan.Log.e(TAG, "consultUrl: " + consultUrl);

			if(UIViewListener != null) {
				UIViewListener.onFailed();
			}
			return;
		}

		if (TextUtils.isEmpty(SessionImpl.getInstance().getGameToken())) {
			com.zalvovan.Log.w(TAG, "not authenticated.");
			if (UIViewListener != null) {
				UIViewListener.onFailed();
			}
			return;
		}

		com.zalvovan.Log.d(TAG, "consultUrl: " + consultUrl);

		String url = getConsultUrl(activity.getApplicationContext(), consultUrl, location);
		com.zalvovan.Log.d(TAG, "url: " + url);

		// If the date stored for this URL equals today's yyyyMMdd string, the page is not shown,
		// and onClosed is reported instead of onFailed.
		String date = CustomerSupportDataManager.loadTransactions(activity.getApplicationContext(), url);
		String currentDate = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
		if(date.equals(currentDate)) {
			com.zalvovan.Log.i(TAG, "Not Show Today");

			if(UIViewListener != null) {
				UIViewListener.onClosed();
			}
			return;
		}

		// Wrapper kept in a field so a /callback deep link can close it; on close it clears the
		// saved state before forwarding.
		savedListener = new UIView.UIViewListener() {
			@Override
			public void onOpened() {
				if (UIViewListener != null) {
					UIViewListener.onOpened();
				}
			}

			@Override
			public void onClosed() {
				savedListener = null;
				callbackKit = null;
				if (UIViewListener != null) {
					UIViewListener.onClosed();
				}
			}

			@Override
			public void onFailed() {
				if (UIViewListener != null) {
					UIViewListener.onFailed();
				}
			}

			@Override
			public void onRewarded() {
				if (UIViewListener != null) {
					UIViewListener.onRewarded();
				}
			}
		};

		showCustomerSupportDialog(activity, url, customerSupportViewConfiguration, savedListener);
	}

	/**
	 * Only the INTERNET permission is checked; on success the game code and player ID are
	 * refreshed for URL building, and on failure the reason is logged.
	 */
	private boolean initializeConsult(Context context) {

		boolean success = true;

		// Check Permissions
		boolean hasPermissionInternet = Utils.checkPermission(context, Manifest.permission.INTERNET);

		StringBuffer stringBuffer = new StringBuffer();
		if(!hasPermissionInternet) {
			success = false;
			stringBuffer.append("Permission Denied\n");
			stringBuffer.append("Please Check AndroidManifest\n");
			stringBuffer.append ("<uses-permission android:name=\"android.permission.INTERNET\"/>" + "\n");
		}

		if(!success) {
			com.zalvovan.Log.i(TAG, stringBuffer.toString());
		}
		else {

			gameCode = com.zalvovan.Configuration.getGameCode();
			pinId = SessionImpl.getInstance().getPlayerID();
		}
		
		return success;
	}

	private void showCustomerSupportDialog(final Activity activity, final String url, final CustomerSupportViewConfiguration customerSupportViewConfiguration, final UIView.UIViewListener UIViewListener) {

		// Logged at the call, before the UI work below is posted.
		CustomerSupportLog.showConsultView();

		// All dialog work is posted to the main looper, so this method returns before the dialog
		// exists and customerSupportDialog stays unchanged until the runnable runs.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				com.zalvovan.Log.d(TAG, "useOrientation :" + useOrientation);
				if (useOrientation) {
					com.zalvovan.Log.d(TAG, "change Android Orientation");

					// With rotation enabled, the sensor picks the orientation; otherwise the
					// orientation saved at session creation is applied.
					if(customerSupportViewConfiguration != null && customerSupportViewConfiguration.isUseRotation()) {
						activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
					}
					else {
						activity.setRequestedOrientation(savedOrientation);
					}
				}

				// Session cookies are set for the activity before the dialog is built.
				Map<String, String> cookie = SessionImpl.getInstance().getCommonCookies();
				CookieHelper.setZalvovanCookies(activity, cookie);

				// Material NoActionBar from API 21 (LOLLIPOP) on, and the translucent no-title
				// theme below that.
				int theme = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? android.R.style.Theme_Material_NoActionBar : android.R.style.Theme_Translucent_NoTitleBar;

				com.zalvovan.Log.d(TAG, "consultUrl : " + url);
				customerSupportDialog = new CustomerSupportDialog(activity, theme, url, customerSupportViewConfiguration, UIViewListener);
				// The restore targets the current activity from ActivityManager, which may differ
				// from the activity that showed the dialog.
				customerSupportDialog.setOnDismissListener (new DialogInterface.OnDismissListener () {
					@Override
					public void onDismiss (DialogInterface dialog) {
						if (useOrientation) {
							com.zalvovan.Log.d(TAG, "restore saved Orientation");
							ActivityManager.getInstance().getActivity().setRequestedOrientation(savedOrientation);
						}
						customerSupportDialog = null;
					}
				});

				if (!activity.isFinishing()) {
					// Show the dialog without focus, then make it focusable again
					customerSupportDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
					customerSupportDialog.show();
					customerSupportDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

					// The listener hears onOpened only after show; a finishing activity gets
					// onFailed and the dialog is never shown.
					if(UIViewListener != null) {
						UIViewListener.onOpened();
					}
				} else {
					if(UIViewListener != null) {
						UIViewListener.onFailed();
					}
				}
			}
		});
	}

	/**
	 * Returns the base URL plus encoded query parameters; an empty configured language falls back
	 * to Locale.getDefault().toString(), for example "en_US".
	 */
	private String getConsultUrl(Context context, String url, int location) {

		String lcCountry = SessionImpl.getInstance().getCountryCode();
		String language = ConfigurationImpl.getInstance().getLanguage();
		if(TextUtils.isEmpty(language)) {
			Locale locale = Locale.getDefault();
			language = locale.toString();
		}

		String lcLocale = language;
		String osVersion = Build.VERSION.RELEASE;
		String gameVersion = Utils.getAppVersion(context);
		String device = Build.MODEL;

		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append(url);
		stringBuffer.append("?urlparam=");
		// A location outside the range from setLocation yields a null page name.
		stringBuffer.append(Uri.encode(getPageName(location)));
		stringBuffer.append("&gameCode=");
		stringBuffer.append(Uri.encode(gameCode));
		stringBuffer.append("&consultType=");
		stringBuffer.append(Uri.encode(consultType));
		// The same player ID is sent as consultUserPinId, pinId, nickName and userId.
		stringBuffer.append("&consultUserPinId=");
		stringBuffer.append(Uri.encode(pinId));
		stringBuffer.append("&pinId=");
		stringBuffer.append(Uri.encode(pinId));
		stringBuffer.append("&nickName=");
		stringBuffer.append(Uri.encode(pinId));
		stringBuffer.append("&userId=");
		stringBuffer.append(Uri.encode(pinId));
		stringBuffer.append("&partnerCode=");
		stringBuffer.append(Uri.encode(partnerCode));
		stringBuffer.append("&osType=");
		stringBuffer.append(Uri.encode(osType));
		stringBuffer.append("&osVersion=");
		stringBuffer.append(Uri.encode(osVersion));
		stringBuffer.append("&gameVersion=");
		stringBuffer.append(Uri.encode(gameVersion));
		stringBuffer.append("&lcCountry=");
		stringBuffer.append(Uri.encode(lcCountry));
		stringBuffer.append("&lcLocale=");
		stringBuffer.append(Uri.encode(lcLocale));
		stringBuffer.append("&device=");
		stringBuffer.append(Uri.encode(device));
		stringBuffer.append("&channelUserId=");
		// Encoded JSON-style object from getChannelUserIDList, or an empty value when no channel
		// has an ID.
		stringBuffer.append(Uri.encode(getChannelUserIDList()));
		stringBuffer.append("&nickNameOpenFlag=1");

		if(!TextUtils.isEmpty(mobileNumber)) {
			stringBuffer.append("&mobileNumber=");
			stringBuffer.append(Uri.encode(mobileNumber));
		}

		String store = com.zalvovan.Configuration.getMarket();
		stringBuffer.append("&store=");
		stringBuffer.append(Uri.encode(store));

		String sdkVer = com.zalvovan.Configuration.getSDKVersion();
		stringBuffer.append("&sdkVer=");
		stringBuffer.append(Uri.encode(sdkVer));

		String localizedLevel = com.zalvovan.Configuration.getLocalizedLevel();
		stringBuffer.append("&nmlocalizedlevel=");
		stringBuffer.append(Uri.encode(localizedLevel));

		// Each cached key is appended as the parameter name as it stands; only its value is
		// encoded.
		Set<String> channelKeys = NetworkExtensionCache.getInstance().keySet();
		if (channelKeys != null) {
			for (String channelKey : channelKeys) {
				String channeID = NetworkExtensionCache.getInstance().get(channelKey);

				stringBuffer.append("&");
				stringBuffer.append(channelKey);
				stringBuffer.append("=");

				stringBuffer.append(Uri.encode(channeID));
			}
		}

		return stringBuffer.toString();
	}

	/**
	 * With base 100, location 102 gives index 2, "consult"; 99 or 105 falls outside the range and
	 * gives null.
	 */
	private String getPageName(int location) {

		if ((DEFAULT_LOCATION <= location) && (INQUIRY_HISTORY >= location)) {
			return CUSTOMER_SUPPORT_PAGE_NAMES[location - DEFAULT_LOCATION ];
		}

		return null;
	}

	/**
	 * Builds a JSON-style object string and skips channels with empty IDs; keys a→1 and b→2 give
	 * {"a":"1","b":"2"}, and no IDs give an empty string.
	 */
	private String getChannelUserIDList() {

		StringBuilder stringBuilder = new StringBuilder();
		Set<String> channelKeys = ChannelManager.getInstance().getChannelKeys();
		if (channelKeys != null) {
			for (String channelKey : channelKeys) {
				String channeID = ChannelManager.getInstance().getChannelID(channelKey);
				if(TextUtils.isEmpty(channeID)) {
					continue;
				}

				// The first entry opens the object, and later ones close the previous value and
				// add a comma; the closing quote and brace are added once after the loop.
				if (stringBuilder.length() == 0) {
					stringBuilder.append("{\"");
				}
				else {
					stringBuilder.append("\",\"");
				}

				stringBuilder.append(channelKey);
				stringBuilder.append("\":\"");
				stringBuilder.append(channeID);
			}
		}

		if (stringBuilder.length() != 0) {
			stringBuilder.append("\"}");
		}

		return stringBuilder.toString();
	}

	/**
	 * Takes effect on the next dialog show and dismiss, because both read the field inside the
	 * posted runnable and the dismiss listener.
	 */
	public void setUseOrientation(boolean useOrientation) {

		com.zalvovan.Log.d(TAG, "setUseOrientation " + useOrientation);
		this.useOrientation = useOrientation;
	}

	/**
	 * The holder class defers building the instance until the first call, and class initialization
	 * makes that creation happen once.
	 */
	public static CustomerSupport getInstance() {
		return CustomerSupportHolder.instance;
	}

	private static class CustomerSupportHolder {
		static final CustomerSupport instance = new CustomerSupport();
	}

	/**
	 * set CustomerSupport view configuration
	 *
	 * @param configuration CustomerSupport view configuration
	 */
	public static void setViewConfiguration(CustomerSupportViewConfiguration configuration) {
		// Logs the call, then replaces the configuration used by later shows; passing null makes
		// the next show or /show build a default one.
		StringBuilder builder = new StringBuilder();
		builder.append("Parameters\n");
		builder.append("configuration : ").append(configuration);

		com.zalvovan.Log.APICalled("void CustomerSupport.setViewConfiguration()", builder.toString());
		com.zalvovan.Log.d(TAG, builder.toString());
		getInstance().configuration = configuration;
	}
}
