/*
 * Opens a cafe web page in a full-screen dialog over the current activity, either through the
 * static show() entry point or through the plug-in show(location, listener) call. The static entry
 * point wraps the caller's listener so that every callback reaches it on the main thread, then
 * hands off to the singleton's showCafe. showCafe runs on the UI thread: it writes cafe and common
 * cookies for the cafe host, switches orientation to the sensor, and shows the dialog. Lifecycle
 * callbacks forward to the dialog only while it exists. A version check on session creation
 * reports each new plug-in version once.
 */
package com.zalvovan.uiview;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.UIView;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.plugin.IUIView;
import com.zalvovan.uiview.cafe.CafeDataManager;
import com.zalvovan.uiview.cafe.CafeDialog;
import com.zalvovan.uiview.cafe.CafeLog;
import com.zalvovan.util.CookieHelper;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Cafe implements IUIView {
    private static final String TAG = Cafe.class.getName();

    private static final String VERSION = "1.0.0.4000";

    /**
     * Set from the location passed to setLocation; nothing else in this class writes it.
     */
    public static int CAFE;

    /**
     * Holds the most recently created dialog and is replaced on every showCafe call; the lifecycle
     * methods act only on this one.
     */
    private CafeDialog cafeDialog = null;

    private Cafe() {
        android.util.Log.i(TAG, "[Plug-in Version] Cafe : " + VERSION);
    }

    /**
     * Fails at once, calling listener.onFailed() on the calling thread, when no activity is
     * registered, because showCafe needs an activity for its UI thread and its cookies. Otherwise
     * the caller's listener, which may be null, is wrapped before the hand-off.
     */
    public static void show(final String cafeID, final UIView.UIViewListener listener) {
        String apiParams = "Parameters\ncafeID : " + cafeID + "\nlistener : " + listener;
        Log.APICalled("void Cafe.show()", apiParams);
        Log.d(TAG, apiParams);

        if (ActivityManager.getInstance().getActivity() == null) {
            Log.e(TAG, "Session is not created. call API\nboolean Session.createSession(Activity activity)");

            Log.d(TAG, "Cafe.show_callback onFailed");
            Log.APICallback("void Cafe.show()", "Activity is null\nonFailed");

            if ( listener != null ) listener.onFailed();
            return;
        }

        // Each wrapper callback logs, then posts the real callback to the main looper, so the
        // caller's listener runs on the main thread even if the dialog reports from elsewhere.
        final UIView.UIViewListener viewListener = new UIView.UIViewListener() {

            @Override
            public void onOpened() {
                Log.d(TAG, "Cafe.show_callback onOpened");
                Log.APICallback("void Cafe.show()", "onOpened");

                (new Handler(Looper.getMainLooper())).post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onOpened();
                        }
                    }
                });
            }

            @Override
            public void onClosed() {
                Log.d(TAG, "Cafe.show_callback onClosed");
                Log.APICallback("void Cafe.show()", "onClosed");

                (new Handler(Looper.getMainLooper())).post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onClosed();
                        }
                    }
                });
            }

            @Override
            public void onFailed() {
                Log.d(TAG, "Cafe.show_callback onFailed");
                Log.APICallback("void Cafe.show()", "onFailed");

                (new Handler(Looper.getMainLooper())).post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onFailed();
                        }
                    }
                });
            }

            @Override
            public void onRewarded() {
                Log.d(TAG, "Cafe.show_callback onRewarded");
                Log.APICallback("void Cafe.show()", "onRewarded");

                (new Handler(Looper.getMainLooper())).post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onRewarded();
                        }
                    }
                });
            }
        };

        Cafe.getInstance().showCafe(cafeID, viewListener);
    }

    /**
     * The activity is checked again here because the plug-in show(location, listener) entry
     * reaches this method without the static null check.
     */
    private void showCafe(final String cafeID, final UIView.UIViewListener listener) {
        final Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null) {
            Log.e(TAG, "Activity is null");
            if (listener != null) listener.onFailed();
            return;
        }
        // Cookies must be in place before the dialog is created so that the first request to the
        // gateway carries them.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SessionImpl session = SessionImpl.getInstance();
                String cafeUrl = session.getUrl("cafeUrl");
                Map<String, String> zalvovanCookie = session.getCommonCookies();
                setCafeCookie(activity.getApplicationContext(), cafeID, cafeUrl);
                CookieHelper.setZalvovanCookies(activity, zalvovanCookie);

                // The page loaded is the session's "cafeUrl" value followed by /gateway/login.
                String url = String.format("%s/gateway/login", cafeUrl);
                // Let the sensor pick the orientation while the cafe is open; restored on dismiss
                final int originalOrientation = activity.getRequestedOrientation();
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

                cafeDialog = new CafeDialog(activity,
                        android.R.style.Theme_Translucent_NoTitleBar_Fullscreen, url);

                // Dismissal runs this listener no matter what closed the dialog (close(),
                // onDestroy or the dialog itself), so orientation is restored and onClosed is
                // reported at that point.
                cafeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        activity.setRequestedOrientation(originalOrientation);
                        if (listener != null)
                            listener.onClosed();
                    }
                });

                cafeDialog.show();
                // onOpened is reported right after show() returns, on the UI thread, not on a load
                // event from the page.
                if(listener != null) {
                    listener.onOpened();
                }
            }
        });
    }

    @Override
    public void setLocation(int location, int action) {
        CAFE = location;
    }

    @Override
    public void show(int location, final UIView.UIViewListener listener) {
        // With a null cafe ID, setCafeCookie stores an empty string under "cafeId".
        showCafe(null, listener);
    }

    @Override
    public void close() {
        // Dismissing here fires the dismiss listener set in showCafe, which restores orientation
        // and reports onClosed.
        if (cafeDialog != null && cafeDialog.isShowing()) {
            cafeDialog.dismiss();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        if (cafeDialog != null && cafeDialog.isShowing()) {
            cafeDialog.onConfigurationChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Activity results are forwarded even when the dialog is no longer showing.
        if (cafeDialog != null) {
            cafeDialog.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onCreatedSession() {
        // Sends the version log only on the first session created after the stored version differs
        // from VERSION.
        if (isNewVersion(ActivityManager.getInstance().getApplicationContext())) {
            CafeLog.sendNewVersion("Cafe", VERSION, ConfigurationImpl.getInstance().getGameCode());
        }
    }

    @Override
    public void onInitializedSession() {

    }

    @Override
    public void onSignedSession() {

    }

    @Override
    public void onUpdatedSession(int state) {

    }

    @Override
    public void onResume() {
        if (cafeDialog != null && cafeDialog.isShowing()) {
            cafeDialog.onResume();
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {
        // Dismisses without checking isShowing, unlike close().
        if (cafeDialog != null) {
            cafeDialog.dismiss();
        }
    }

    /**
     * Compares the stored version with VERSION; on a mismatch it stores VERSION and returns true,
     * so later calls return false until VERSION changes.
     */
    boolean isNewVersion(Context context) {
        String version = CafeDataManager.getVersion(context);

        if (!version.equals(VERSION)) {
            CafeDataManager.setVersion(context, VERSION);
            return true;
        }

        return false;
    }

    /**
     * Builds the cookie map from the session and configuration. Empty region and cafe ID values
     * become empty strings rather than null.
     */
    private void setCafeCookie(Context context, String cafeID, String cafeUrl) {
        SessionImpl session = SessionImpl.getInstance();
        Map<String, String> cafeCookie = new HashMap<String, String>();
        cafeCookie.put("gameToken", session.getGameToken());
        cafeCookie.put("gameCode", com.zalvovan.Configuration.getGameCode());
        cafeCookie.put("playerId", session.getPlayerID());
        cafeCookie.put("NMSDKVersion", com.zalvovan.Configuration.getSDKVersion());
        cafeCookie.put("NS_Lang", Locale.getDefault().toString());

        String region = session.getRegion();
        if (TextUtils.isEmpty(region)) {
            cafeCookie.put("NS_Region", new String());
        } else {
            cafeCookie.put("NS_Region", region);
        }

        cafeCookie.put("channelingCode", "100");
        cafeCookie.put("marketType", com.zalvovan.Configuration.getMarket());

        if (TextUtils.isEmpty(cafeID)) {
            cafeCookie.put("cafeId", new String());
        } else {
            cafeCookie.put("cafeId", cafeID);
        }

        String domain = getUrlWithoutProtocol(cafeUrl);
        // When the host is empty, no cafe cookies are written at all, but showCafe still sets the
        // common cookies and opens the dialog.
        if (TextUtils.isEmpty(domain)) {
            Log.w(TAG, "domain is null or empty");
            return;
        }

        Log.v(TAG, "domain : " + domain);
        // The same cookies are written for the bare host and for the dot-prefixed host.
        CookieHelper.setCookies(context, domain, cafeCookie);
        CookieHelper.setCookies(context, "." + domain, cafeCookie);
    }

    private String getUrlWithoutProtocol(String url) {
        if (url == null)
            return null;

        String result = url;

        int index = result.indexOf(':');
        if (-1 != index) {
            try {
                result = result.substring(index + 3);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * The holder class is loaded, and the single instance built, only on the first getInstance
     * call.
     */
    private static class CafeHolder {
        static final Cafe instance = new Cafe();
    }

    public static Cafe getInstance() {
        return CafeHolder.instance;
    }
}
