/*
 * Runs the custom shop as a single shared plugin. It opens a web dialog for the shop and handles
 * its deep links by path. show() or a "/show" deep link reaches showCustomShop, which checks the
 * activity, any open dialog and the shop URL, sets session cookies, stores the listener and builds
 * the dialog on the UI thread. A "/purchase" link either rewards the stored listener or shows an
 * error alert, and then passes the result code to the open dialog. Session callbacks reset the
 * badge state and the nickname, which are read again when the next dialog is built.
 */
package com.zalvovan.uiview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.UIView;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.plugin.IDeepLink;
import com.zalvovan.plugin.IUIView;
import com.zalvovan.uiview.customshop.CustomShopBadgeManager;
import com.zalvovan.uiview.customshop.CustomShopDataManager;
import com.zalvovan.uiview.customshop.CustomShopDeepLinkManager;
import com.zalvovan.uiview.customshop.CustomShopDialog;
import com.zalvovan.uiview.customshop.CustomShopLog;
import com.zalvovan.util.CookieHelper;
import com.zalvovan.util.Utils;

public class CustomShop implements IUIView, IDeepLink {

    /**
     * The JVM creates the instance only when this holder class is first loaded, which happens on
     * the first getInstance or setNickname call.
     */
    private static class CustomShopHolder {
        static final CustomShop instance = new CustomShop();
    }

    /**
     * Static, so the location given to setLocation is shared process-wide; the extra argument is
     * dropped.
     */
    public static int CUSTOM_SHOP;

    // Error Code
    private static int CUSTOM_SHOP_PURCHASE_NOT_RECEIVE         = 97;
    private static int CUSTOM_SHOP_PURCHASE_MAX_NUMBER          = 98;
    private static int CUSTOM_SHOP_PURCHASE_AMOUNT_LIMIT        = 99;
    private static int CUSTOM_SHOP_PURCHASE_INSPECTION          = 100;
    private static int CUSTOM_SHOP_PURCHASE_UNAVAILABLE_TIME    = 102;
    private static int CUSTOM_SHOP_PURCHASE_MAX_NUMBER_PURCHASE = 103;

    /**
     * Error codes above are compared with the numeric purchase result in getPurchaseFailMessage;
     * each one adds an explanatory line to the alert.
     */
    private static final String TAG = CustomShop.class.getName();

    private static final String VERSION = "1.0.1.4002";

    /**
     * Non-null from the moment the UI runnable builds a dialog until it is dismissed, closed or
     * destroyed; showCustomShop refuses a new call while it is set.
     */
    private CustomShopDialog customShopDialog;
    /**
     * Listener from the latest showCustomShop call that passed its checks; purchase() calls
     * onRewarded on it when a result code of "0" arrives.
     */
    private UIView.UIViewListener uiViewListener;

    /**
     * Given to each dialog as it is created; cleared when the session is initialized or updated,
     * so a later dialog gets no earlier nickname.
     */
    private String nickname;

    private CustomShop() {
        android.util.Log.i(TAG, "[Plug-in Version] CustomShop : " + VERSION);
    }

    public static CustomShop getInstance() {
        return CustomShopHolder.instance;
    }

    @Override
    public void setLocation(int location, int extra) {
        CUSTOM_SHOP = location;
    }

    @Override
    public void close() {
        // Dismissing also fires the dismiss listener set in showCustomShop, which reports onClosed
        // and clears the field again.
        if (customShopDialog != null) {
            customShopDialog.dismiss();
            customShopDialog = null;
        }
    }

    @Override
    public void onDestroy() {
        if (customShopDialog != null) {
            customShopDialog.dismiss();
            customShopDialog = null;
        }
    }

    @Override
    public void onCreatedSession() {
        Context applicationContext = ActivityManager.getInstance().getApplicationContext();

        CustomShopDataManager customShopDataManager = new CustomShopDataManager(applicationContext);

        String kitVersion = customShopDataManager.getKitVersion();
        // Records and logs the kit version when none is stored yet or the stored one differs from
        // VERSION, so the log runs once per version change.
        if(kitVersion == null || !kitVersion.equals(VERSION)) {
            CustomShopLog.kitVersion(VERSION);
            customShopDataManager.setKitVersion(VERSION);
        }

        CustomShopBadgeManager.getInstance().setIntervalMillis();
    }

    @Override
    public void onInitializedSession() {
        CustomShopBadgeManager.getInstance().reset();
        nickname = null;
    }

    @Override
    public void onSignedSession() {
        // After sign-in, a deep link to the SKU list URI is started.
        CustomShopDeepLinkManager.startDeepLink(CustomShopDeepLinkManager.getSkuListUri());
    }

    @Override
    public void onUpdatedSession(int status) {
        CustomShopBadgeManager.getInstance().reset();
        nickname = null;
    }

    @Override
    public void onDeepLink(Uri uri) {
    	parseUri(uri);
    }

    @Override
    public void show(int option, final UIView.UIViewListener listener) {
        Activity activity = ActivityManager.getInstance().getActivity();
        // The option argument is ignored and no product code is passed, so the shop opens without
        // a preselected product.
        showCustomShop(activity, null, listener);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {}

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {}

    @Override
    public void onResume() {}

    @Override
    public void onPause() {}

    @Override
    public void onStop() {}

    // Customshop logic
    private void showCustomShop(final Activity activity, final String itemCode, final UIView.UIViewListener listener) {

        // Each precondition failure reports onFailed and returns before uiViewListener is
        // replaced, so the previous listener stays in place.
        if (activity == null) {
            Log.e(TAG, "Activity is null");
    		// callback 
    		if (listener != null) {
                listener.onFailed();
    		}
    		return;
    	}
    	
    	if (customShopDialog != null) {
    		Log.e(TAG, "Already API called : showCustomShop");
    		// callback
    		if (listener != null) {
                listener.onFailed();
    		}
    		return;
    	}
    	
    	// The shop URL comes from session data; without it there is nothing to load.
    	String customShopUrl = SessionImpl.getInstance().getUrl("customShopUrl");
    	if (TextUtils.isEmpty(customShopUrl)) {
    		Log.e(TAG, "customShopUrl is null or empty ");
    		// callback
    		if (listener != null) {
                listener.onFailed();
    		}
    		return;
    	}
    	
    	// Set Zalvovan Cookie to WebView
    	CookieHelper.setZalvovanCookies(activity, SessionImpl.getInstance().getCommonCookies());
    	
    	// Stored before the dialog exists, so a purchase deep link that arrives while the dialog
    	// is open reaches this listener.
    	uiViewListener = listener;
    	
    	// The dialog is created and shown inside this runnable, so customShopDialog stays null
    	// until the runnable runs on the UI thread.
    	activity.runOnUiThread(new Runnable() {
    		
			@Override
			public void run() {
				// Show Customshop Dialog
            	Log.d(TAG, "customShopUrl : " + customShopUrl);

            	customShopDialog = new CustomShopDialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen, customShopUrl, listener);
            	// Clearing the field on dismiss is what allows the next showCustomShop call to
            	// pass its already-open check.
            	customShopDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            		@Override
            		public void onDismiss(DialogInterface dialog) {
                		if (listener != null) {
                            listener.onClosed();
                		}
                		customShopDialog = null;
                	}
            	});
            	// The nickname is read when the runnable runs, so a setNickname call made just
            	// before show still applies.
            	customShopDialog.setNickname(nickname);

            	customShopDialog.setDisplayProductCode(itemCode);
            	// onOpened is reported only after show() is called on the dialog, never for a call
            	// that was refused.
            	customShopDialog.show();
            	
            	// callback
            	if (listener != null) {
                    listener.onOpened();
            	}
			}
		});
    }

    private void parseUri(Uri uri) {
    	Log.d(TAG, "parseUri Uri : " + uri.toString());

        String path = uri.getPath();

        // Routing is by URI path only; "/skulist" is accepted but does nothing here, and any other
        // path is just logged.
        switch (path) {
            case "/show":
                show(uri);
                break;

            case "/purchase":
            	purchase(uri);
                break;

            case "/skulist":
                break;

            case "/badge":
                CustomShopBadgeManager.getInstance().badge(uri);
                break;

            default:
            	Log.w(TAG, "onDeepLink: unknown path");
                break;
        }
    }

    private void show(Uri uri) {
    	// If the link has no displayProductCode, null is passed and the shop opens without a
    	// preselected product.
    	String displayProductCode = uri.getQueryParameter("displayProductCode");

    	// This listener only logs, except onRewarded, which starts the rewarded deep link; it also
    	// becomes uiViewListener for later purchases.
    	showCustomShop(ActivityManager.getInstance().getActivity(), displayProductCode, new UIView.UIViewListener() {

            @Override
            public void onOpened() {
                Log.d(TAG, "CustomShop Opened");
            }

            @Override
            public void onClosed() {
                Log.d(TAG, "CustomShop Closed");
            }

            @Override
            public void onFailed() {
                Log.d(TAG, "CustomShop Failed");
            }

            @Override
            public void onRewarded() {
                Log.d(TAG, "CustomShop Rewarded");
                CustomShopDeepLinkManager.startDeepLink(CustomShopDeepLinkManager.getRewardedUri());
            }
        });
	}

	private void purchase(Uri uri) {
		// A result of "0" rewards the listener. Any other result, except "-1005", shows an alert.
		// For example, "98" shows the failure prefix plus the max-number line. The dialog is told
		// the result in every case.
		String resultCode = uri.getQueryParameter("resultCode");
        if(!TextUtils.isEmpty(resultCode) && resultCode.equals("0")){
             // callback
            if (uiViewListener != null) {
                uiViewListener.onRewarded();
            }
        } else {
			if (!resultCode.equals("-1005")) {
				showAlertDialog(resultCode);
			}
		}
        if(customShopDialog != null){
        	customShopDialog.purchaseResult(resultCode);
        }
	}

    private void showAlertDialog(String resultCode) {
    	final Activity activity = ActivityManager.getInstance().getActivity();
    	if (activity == null) {
    		return;
    	}

        activity.runOnUiThread(new Runnable() {

        	@Override
        	public void run() {
        		// The result code is converted to an int so it can be matched against the
        		// error-code fields.
        		String msg = getPurchaseFailMessage(Integer.parseInt(resultCode));
        		String okStr = activity.getString(Utils.getStringId(activity,"nm_uiview_ok"));

        		AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        		// The OK button only dismisses the alert; no further action follows a failed
        		// purchase.
        		alert.setPositiveButton(okStr, new DialogInterface.OnClickListener() {
        			@Override
        			public void onClick(DialogInterface dialog, int which) {
        				if (dialog != null)
        					dialog.dismiss();
        			}

        		});
        		alert.setMessage(msg);
        		alert.show();
        	}
        });
    }

    /**
     * Receives the outcome of requestBadgeCount together with the badge count;
     * CustomShopBadgeManager decides when it is called.
     */
    public interface BadgeCountCallback {
        void onResponse(Result result, int count);
    }

    // Public API Methods
    public static void setNickname(String nickname) {
        Log.APICalled("void CustomShop.setNickname()", "Parameters\n" + "nickname : " + nickname);

        // A null or empty nickname is ignored, so the value set earlier is kept.
        if (TextUtils.isEmpty(nickname)) {
            Log.d(TAG, "nickname is null or empty");
            return; 
        }

        CustomShopHolder.instance.nickname = nickname;
    }

    public static void requestBadgeCount(CustomShop.BadgeCountCallback callback) {
        Log.APICalled("void CustomShop.requestBadgeCount()", "Parameters\n" + "callback : " + callback);
        // Delegates straight to the badge manager; this class holds no badge state.
        CustomShopBadgeManager.getInstance().requestBadgeCount(callback);
    }

    private String getPurchaseFailMessage(int errorCode) {
        Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null){
            return null;
        }

        // The message always starts with the localized failure text and the code, for example
        // "(98)". Listed codes add a newline and a specific line, while unlisted codes such as 101
        // get the prefix alone.
        String failedTextPrefix = activity.getString(Utils.getStringId(activity, "nm_failed_to_purchase")) + "(" + errorCode + ")";
        StringBuilder messageBuilder = new StringBuilder(failedTextPrefix);
        if (CUSTOM_SHOP_PURCHASE_NOT_RECEIVE == errorCode) {
            messageBuilder.append("\n");
            messageBuilder.append(activity.getString(Utils.getStringId(activity, "nm_customshop_purchase_not_receive")));
        } else if (CUSTOM_SHOP_PURCHASE_MAX_NUMBER == errorCode) {
            messageBuilder.append("\n");
            messageBuilder.append(activity.getString(Utils.getStringId(activity, "nm_customshop_purchase_max_number")));
        } else if (CUSTOM_SHOP_PURCHASE_AMOUNT_LIMIT == errorCode) {
            messageBuilder.append("\n");
            messageBuilder.append(activity.getString(Utils.getStringId(activity, "nm_customshop_purchase_amount_limit")));
        } else if (CUSTOM_SHOP_PURCHASE_INSPECTION == errorCode) {
            messageBuilder.append("\n");
            messageBuilder.append(activity.getString(Utils.getStringId(activity, "nm_customshop_purchase_inspection")));
        } else if (CUSTOM_SHOP_PURCHASE_UNAVAILABLE_TIME == errorCode) {
            messageBuilder.append("\n");
            messageBuilder.append(activity.getString(Utils.getStringId(activity, "nm_customshop_purchase_unavailable_time")));
        } else if (CUSTOM_SHOP_PURCHASE_MAX_NUMBER_PURCHASE == errorCode) {
            messageBuilder.append("\n");
            messageBuilder.append(activity.getString(Utils.getStringId(activity, "nm_customshop_purchase_max_number_purchase")));
        } 
        return messageBuilder.toString();
    }
}
