/*
 * Shows arbitrary URLs in a web view dialog and also answers deep links that open, close or call
 * back into that dialog. The static show methods check for an activity and for a per-URL "already
 * shown today" day stamp. They then wrap the caller's listener so that closing clears the shared
 * callback state, and hand off to showDialog, which builds the dialog on the main thread. The
 * singleton keeps the current dialog, the wrapped listener for "/callback" deep links, and the
 * callback value from a "/show" deep link. Lifecycle callbacks reach the dialog only while it is
 * showing.
 */
package com.zalvovan.uiview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.WindowManager;

import com.zalvovan.Log;
import com.zalvovan.UIView;
import com.zalvovan.UIView.UIViewListener;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.plugin.IDeepLink;
import com.zalvovan.plugin.IUIView;
import com.zalvovan.uiview.common.CommonWebViewDataManager;
import com.zalvovan.uiview.common.CommonWebViewDeepLinkManager;
import com.zalvovan.uiview.common.CommonWebViewDialog;
import com.zalvovan.uiview.common.CommonWebViewLog;
import com.zalvovan.util.CookieHelper;
import com.zalvovan.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class CommonWebView implements IUIView, IDeepLink {
    private static final String TAG = CommonWebView.class.getName();

    public static final String VERSION = "1.4.2.4007.5";

    /**
     * Set from the location passed to setLocation; nothing else in this class writes it.
     */
    public static int COMMON_WEBVIEW;
    /**
     * Replaced by every showDialog run; close, lifecycle forwarding and the "/close" deep link act
     * only on the latest dialog.
     */
    CommonWebViewDialog commonWebViewDialog = null;
    /**
     * Set only by the static show(url, configuration, listener) path and cleared by its wrapper's
     * onClosed; a "/callback" deep link closes through it.
     */
    private UIView.UIViewListener savedListener;
    /**
     * Holds the callback parameter of the latest "/show" deep link and is read through
     * getCallback(). It is cleared when the dialog closes, on "/close", and by the static show
     * wrapper's onClosed.
     */
    private String callbackKit;

    @Override
    public void setLocation(int location, int action) {
        COMMON_WEBVIEW = location;
    }

    @Override
    public void show(int location, UIView.UIViewListener listener) {
        Log.w(TAG, "Cannot know url to load");
        Log.w(TAG, "Use this API: show(String url, UIViewListener listener)");
        if (listener != null) listener.onFailed();
    }

    @Override
    public void close() {
        if (commonWebViewDialog != null && commonWebViewDialog.isShowing()) {
            commonWebViewDialog.close();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        if (commonWebViewDialog != null && commonWebViewDialog.isShowing()) {
            commonWebViewDialog.onConfigurationChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onCreatedSession() {
        if (isNewVersion(ActivityManager.getInstance().getApplicationContext())) {
            CommonWebViewLog.sendNewVersion("CommonWebView", VERSION, ConfigurationImpl.getInstance().getGameCode());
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
        if (commonWebViewDialog != null && commonWebViewDialog.isShowing()) {
            commonWebViewDialog.onResume();
        }
    }

    @Override
    public void onPause() {
        if (commonWebViewDialog != null && commonWebViewDialog.isShowing()) {
            commonWebViewDialog.onPause();
        }
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {
        if (commonWebViewDialog != null && commonWebViewDialog.isShowing()) {
            commonWebViewDialog.close();
        }
    }

    /**
     * Re-posts itself to the main looper when called from another thread, so the AlertDialog is
     * always built on the main thread. If either string resource is missing, the NotFoundException
     * is caught and no alert appears.
     */
    private void showAlertDialog(final Activity activity, final String code) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showAlertDialog(activity, code);
                }
            });
            return;
        }
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            String message = activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_common_webview_unexpected_error"));
            String confirm = activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_common_webview_confirm"));
            // The error code is appended in brackets after the localized message.
            builder.setMessage(message + " [" + code + "]");
            builder.setPositiveButton(confirm, null);
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDeepLink(Uri uri) {
        Log.d(TAG, "onDeepLink: " + uri);
        Activity activity = ActivityManager.getInstance().getActivity();
        // Without an activity there is nothing to show even an alert on, so the link is dropped
        // without any message.
        if (activity == null) {
            Log.w(TAG, "activity is null");
            return;
        }
        if (uri == null) {
            Log.w(TAG, "onDeepLink: uri is null");
            showAlertDialog(activity, "-5010100");
            return;
        }
        String path = uri.getPath();
        if (TextUtils.isEmpty(path)) {
            Log.w(TAG, "path is null or empty.");
            showAlertDialog(activity, "-5010101");
            return;
        }
        // Only the "/show", "/callback" and "/close" paths are handled; every other path shows an
        // alert.
        switch (path) {
            case "/show":
                String url = uri.getQueryParameter("url");
                final String callback = uri.getQueryParameter("callback");
                String close = uri.getQueryParameter("close");
                Log.d(TAG, "/show url: " + url + ", callback: " + callback + ", close: " + close);
                if (TextUtils.isEmpty(url)) {
                    Log.w(TAG, "url is null or empty.");
                    showAlertDialog(activity, "-5011002");
                    return;
                }
                // Stored before the dialog opens, so getCallback() returns it while the dialog is
                // up.
                callbackKit = callback;

                // The close deep link, when given, is started before the new dialog is posted to
                // the main thread.
                if (!TextUtils.isEmpty(close)) {
                    Log.d(TAG, "start close deeplink.");
                    CommonWebViewDeepLinkManager.startDeepLink(CommonWebViewDeepLinkManager.getCloseUri(close));
                }
                // Uses showDialog directly, so the day-stamp check and savedListener of the static
                // show path do not apply here.
                showDialog(activity, url, new CommonWebViewConfiguration.Builder().build(), new UIViewListener() {
                    @Override
                    public void onOpened() {
                        Log.d(TAG, "onDeepLink CommonWebView Opened");
                    }

                    @Override
                    public void onClosed() {
                        Log.d(TAG, "onDeepLink CommonWebView Closed");
                        // On close, the callback deep link fires only when the "/show" link
                        // carried a callback parameter.
                        if (!TextUtils.isEmpty(callback)) {
                            Log.d(TAG, "start callback deeplink.");
                            CommonWebViewDeepLinkManager.startDeepLink(CommonWebViewDeepLinkManager.getCallbackUri(callback));
                        }
                        callbackKit = null;
                    }

                    @Override
                    public void onFailed() {
                        Log.d(TAG, "onDeepLink CommonWebView Failed");
                    }

                    @Override
                    public void onRewarded() {
                        Log.d(TAG, "onDeepLink CommonWebView Rewarded");
                        CommonWebViewDeepLinkManager.startDeepLink(CommonWebViewDeepLinkManager.getRewardedUri());
                    }
                });
                break;
            case "/callback":
                // Calling the saved wrapper's onClosed clears savedListener and callbackKit and
                // forwards onClosed to the caller. It does not dismiss the dialog.
                if (savedListener != null) savedListener.onClosed();
                break;
            case "/close":
                // The dialog is dismissed even if it is not showing; callbackKit is cleared either
                // way.
                if (commonWebViewDialog != null) commonWebViewDialog.dismiss();
                callbackKit = null;
                break;
            default:
                Log.w(TAG, "undefined path.");
                showAlertDialog(activity, "-5010102");
                break;
        }
    }

    public String getCallback() {
        return callbackKit;
    }

    public static void show(final String url, UIViewListener listener) {
        String apiParams = "Parameters\nurl : " + url + "\nlistener : " + listener;
        Log.APICalled("void CommonWebView.show()", apiParams);
        Log.d(TAG, apiParams);

        // Uses a default configuration from an empty builder.
        CommonWebViewConfiguration config = new CommonWebViewConfiguration.Builder().build();
        show(url, config, listener);
    }

    public static void show(final String url, final CommonWebViewConfiguration configuration, final UIViewListener uiViewListener) {
        String apiParams = "Parameters\nurl : " + url + "\nconfiguration : " + configuration + "\nlistener : " + uiViewListener;
        Log.APICalled("void CommonWebView.show()", apiParams);
        Log.d(TAG, apiParams);

        final Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null) {
            Log.w(TAG, "activity is null");
            if (uiViewListener != null) uiViewListener.onFailed();
            return;
        }

        // Builds today's stamp as yyyyMMdd in the default locale and compares it with the stamp
        // stored for this URL. On a match the dialog is skipped and onClosed is reported at once
        // on the calling thread, so callers see a normal close rather than a failure.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        Date currentTime = new Date();
        String currentDay = formatter.format(currentTime);
        String storedDay = CommonWebViewDataManager.loadTransactions(activity.getApplicationContext(), url);
        if (storedDay.equals(currentDay)) {
            Log.i(TAG, "Not Show Today");
            if (uiViewListener != null) uiViewListener.onClosed();
            return;
        }

        UIViewListener viewListener = new UIViewListener() {

            @Override
            public void onOpened() {
                if (uiViewListener != null) uiViewListener.onOpened();
            }

            // The shared state is cleared before the caller hears onClosed, so a show started from
            // that callback does not lose its new state.
            @Override
            public void onClosed() {
                CommonWebView.getInstance().savedListener = null;
                CommonWebView.getInstance().callbackKit = null;
                if (uiViewListener != null) uiViewListener.onClosed();
            }

            @Override
            public void onFailed() {
                if (uiViewListener != null) uiViewListener.onFailed();
            }

            @Override
            public void onRewarded() {
                if (uiViewListener != null) uiViewListener.onRewarded();
            }
        };

        // Saved before the dialog is posted, so a "/callback" deep link that arrives first still
        // reaches this wrapper.
        CommonWebView.getInstance().savedListener = viewListener;
        CommonWebView.getInstance().showDialog(activity, url, configuration, viewListener);
    }

    /**
     * Everything runs in a post to the main looper, so onOpened arrives later than this call and
     * always on the main thread.
     */
    private void showDialog(final Activity activity, final String url, final CommonWebViewConfiguration configuration, final UIViewListener uiViewListener) {
        (new Handler(Looper.getMainLooper())).post(new Runnable() {
            @Override
            public void run() {
                // From Lollipop on, the Material no-action-bar theme is used in place of the
                // translucent one.
                int theme = android.R.style.Theme_Translucent_NoTitleBar;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    theme = android.R.style.Theme_Material_NoActionBar;
                }

                SessionImpl session = SessionImpl.getInstance();
                // The common session cookies are written before the dialog is built, so its first
                // page load can carry them.
                Map<String, String> zalvovanCookie = session.getCommonCookies();
                CookieHelper.setZalvovanCookies(activity, zalvovanCookie);

                // Show the dialog without focus first, then make its window focusable again
                CommonWebView.getInstance().commonWebViewDialog = new CommonWebViewDialog(activity, theme, url, configuration, uiViewListener);
                CommonWebView.getInstance().commonWebViewDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                CommonWebView.getInstance().commonWebViewDialog.show();
                CommonWebView.getInstance().commonWebViewDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                // onOpened is reported as soon as show() returns, not when the page finishes
                // loading.
                if (uiViewListener != null) {
                    uiViewListener.onOpened();
                }
            }
        });
    }

    /**
     * Compares the stored version with VERSION; on a mismatch it stores VERSION and returns true,
     * so only the first check after VERSION changes returns true.
     */
    boolean isNewVersion(Context context) {
        String version = CommonWebViewDataManager.getVersion(context);

        if (!version.equals(VERSION)) {
            CommonWebViewDataManager.setVersion(context, VERSION);
            return true;
        }

        return false;
    }


    private CommonWebView() {
        android.util.Log.i(TAG, "[Plug-in Version] CommonWebView : " + VERSION);
    }

    /**
     * The holder class is loaded, and the one instance built, on the first getInstance call.
     */
    private static class CommonWebViewHolder {
        static final CommonWebView instance = new CommonWebView();
    }

    public static CommonWebView getInstance() {
        return CommonWebViewHolder.instance;
    }
}
