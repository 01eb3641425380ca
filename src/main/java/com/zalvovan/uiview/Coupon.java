/*
 * Shows a coupon dialog over the current activity, either when show() is called directly or when a
 * deep link with path /show arrives, and also handles /close and /callback deep links for that
 * dialog. Both entry routes check for a current activity, a non-empty couponUrl and a game token,
 * then post dialog creation to the main looper, where cookies are written and a CouponDialog is
 * built and shown. The single instance from getInstance holds the current dialog, the view
 * configuration, the listener wrapper made by show() and the callback string from the last /show
 * link. The lifecycle hooks and deep-link handlers read and clear this shared state.
 */
package com.zalvovan.uiview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.zalvovan.uiview.coupon.CouponDataManager;
import com.zalvovan.uiview.coupon.CouponDeepLinkManager;
import com.zalvovan.uiview.coupon.CouponDialog;
import com.zalvovan.uiview.coupon.CouponLog;
import com.zalvovan.util.CookieHelper;
import com.zalvovan.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Coupon implements IUIView, IDeepLink {

    /**
     * Location value stored by setLocation and checked by the /show deep link, which rejects any
     * location parameter that differs from it. It is static and stays 0 until setLocation runs.
     */
    public static int COUPON;

    private static final String TAG = Coupon.class.getName();
    /**
     * Logged by the constructor and compared with the stored value in isNewVersion to detect a
     * version change.
     */
    public static final String VERSION = "1.4.2.4002.1";

    /**
     * Wrapper built by showCoupon around the caller's listener. Its own onClosed clears it, and
     * the /callback deep link invokes it.
     */
    private UIViewListener savedListener;
    /**
     * Callback query value from the last accepted /show link, exposed through getCallback and
     * cleared whenever the coupon closes.
     */
    private String callbackKit;
    /**
     * Assigned only on the main thread in showCouponDialog, and set back to null by that dialog's
     * dismiss listener.
     */
    private CouponDialog couponDialog;
    /**
     * Set by setViewConfiguration. When it is null at show time, a default built configuration is
     * stored here and reused afterwards.
     */
    private CouponViewConfiguration configuration;

    /**
     * The position argument is ignored, and since COUPON is static the location is shared
     * process-wide.
     */
    public void setLocation(int location, int position){
        COUPON = location;
    }

    /**
     * The location argument is not used here; this path always shows the coupon dialog.
     */
    public void show(int location, UIView.UIViewListener uiViewListener) {
        if (this.configuration == null) {
            this.configuration = new CouponViewConfiguration.Builder().build();
        }

        showCoupon(this.configuration, uiViewListener);
    }

    /**
     * Runs its gates in order: activity, couponUrl, then game token. Each failed gate reports
     * onFailed and returns without building a dialog.
     */
    private void showCoupon(CouponViewConfiguration configuration, UIView.UIViewListener uiViewListener) {
        final Activity activity = ActivityManager.getInstance().getActivity();

        if (activity == null) {
            Log.e(TAG, "Activity is null");
            if (uiViewListener != null) {
                uiViewListener.onFailed();
            }
            return;
        }

        final String couponUrl = SessionImpl.getInstance().getUrl("couponUrl");
        if (TextUtils.isEmpty(couponUrl)) {
            Log.e(TAG, "couponUrl is null or empty.");
            if (uiViewListener != null) {
                uiViewListener.onFailed();
            }
            return;
        }

        if (TextUtils.isEmpty(SessionImpl.getInstance().getGameToken())) {
            Log.w(TAG, "not authenticated.");
            if (uiViewListener != null) {
                uiViewListener.onFailed();
            }
            return;
        }

        // 해당 URL이 하루에 한번만 접속 (있는 경우 저장 된 값과 비교)
        String today = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
        String serverTransactionID = CouponDataManager.loadTransactions(activity.getApplicationContext(), couponUrl);

        // When the value stored for this couponUrl matches today's eight-digit year-month-day
        // string, the caller receives onClosed rather than onFailed, so skipping looks like an
        // ordinary close.
        if (serverTransactionID.equals(today)) {
            Log.i(TAG, "Not Show Today");
            if (uiViewListener != null) {
                uiViewListener.onClosed();
            }
            return;
        }

        // Forwards every event to the caller's listener. onClosed also clears savedListener and
        // callbackKit first, so a later /callback link finds no wrapper and does nothing.
        savedListener = new UIViewListener() {
            @Override
            public void onOpened() {
                if (uiViewListener != null) {
                    uiViewListener.onOpened();
                }
            }

            @Override
            public void onClosed() {
                savedListener = null;
                callbackKit = null;
                if (uiViewListener != null) {
                    uiViewListener.onClosed();
                }
            }

            @Override
            public void onFailed() {
                if (uiViewListener != null) {
                    uiViewListener.onFailed();
                }
            }

            @Override
            public void onRewarded() {
                if (uiViewListener != null) {
                    uiViewListener.onRewarded();
                }
            }

        };
        // The dialog is shown asynchronously, so showCoupon returns before onOpened or onFailed
        // fires.
        showCouponDialog(activity, couponUrl, configuration, savedListener);
    }

    /**
     * 쿠폰창을 보여준다.
     *
     * @param  activity Activity Class
     * @param  couponUrl 쿠폰 URL
     * @param  configuration CouponViewConfiguration
     * @return void
     */
    private void showCouponDialog(final Activity activity, final String couponUrl, final CouponViewConfiguration configuration, final UIViewListener uiViewListener) {
        // Callers may be on any thread, so cookie writes, dialog creation and showing are all
        // posted to the main looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                int theme = android.R.style.Theme_Translucent_NoTitleBar;
                // On API 21 and above the Material no-action-bar theme replaces the translucent
                // one.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    theme = android.R.style.Theme_Material_NoActionBar;
                }

                // Session cookies and the common session cookies are written before the dialog is
                // constructed, so they are already in place when the dialog exists.
                setCouponCookie(activity.getApplicationContext(), couponUrl);
                Map<String, String> cookies = SessionImpl.getInstance().getCommonCookies();
                CookieHelper.setZalvovanCookies(activity, cookies);

                String gameInfoUrl = SessionImpl.getInstance().getUrl("gameInfoUrl");
                couponDialog = new CouponDialog(activity, theme, couponUrl, gameInfoUrl, configuration, uiViewListener);
                couponDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // The field is cleared only when it still refers to this dialog, so
                        // dismissing an older dialog cannot drop a newer one.
                        if (couponDialog == dialog) {
                            couponDialog = null;
                        }
                    }
                });

                // For a finishing activity, no dialog is shown and the listener gets onFailed
                // instead.
                if (!activity.isFinishing()) {

                    // The window is added to the screen without taking input focus. The flag is
                    // cleared right after show(), which makes the dialog focusable again. Keep the
                    // set, show, clear order.
                    couponDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    couponDialog.show();
                    couponDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

                    // The show event is logged only when the dialog was actually shown.
                    CouponLog.showCoupon();
                    if (uiViewListener != null) {
                        uiViewListener.onOpened();
                    }
                } else {
                    if (uiViewListener != null) {
                        uiViewListener.onFailed();
                    }
                }
            }
        });
    }

    /**
     * Static entry that writes into the singleton. It takes effect on the next show() or /show
     * link; passing null makes the next show build a default.
     */
    public static void setViewConfiguration(CouponViewConfiguration configuration) {
        String msg = "Parameters\nconfiguration : " + configuration;
        Log.APICalled("void Coupon.setViewConfiguration()", msg);
        Log.d(TAG, msg);

        getInstance().configuration = configuration;
    }

    public void close() {
        // Dismisses only a dialog that is showing. The field is then cleared by the dismiss
        // listener.
        if (couponDialog != null && couponDialog.isShowing()) {
            couponDialog.dismiss();
        }
    }

    public void onInitializedSession() {

    }

    public void onSignedSession() {

    }

    public void onUpdatedSession(int updateType) {

    }

    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public void onConfigurationChanged(Configuration config) {
        // Lifecycle forwarding to the dialog happens only while it is showing, as in onResume and
        // onPause below.
        if (couponDialog != null && couponDialog.isShowing()) {
            couponDialog.onConfigurationChanged();
        }
    }

    public void onResume() {
        if (couponDialog != null && couponDialog.isShowing()){
            couponDialog.onResume();
        }
    }

    public void onPause() {
        if (couponDialog != null && couponDialog.isShowing()){
            couponDialog.onPause();
        }
    }

    public void onStop() {}

    public void onDestroy() {
        // Unlike close(), this dismisses the dialog even when it is not currently showing.
        if (couponDialog != null) {
            couponDialog.dismiss();
        }
    }

    /**
     * Sends the new-version log only when the stored version differs from VERSION. Because
     * isNewVersion stores VERSION as a side effect, later sessions do not resend it.
     */
    @Override
    public void onCreatedSession() {
        // check VERSION
        if (isNewVersion(ActivityManager.getInstance().getApplicationContext())) {
            CouponLog.sendNewVersion("Coupon", VERSION, ConfigurationImpl.getInstance().getGameCode());
        }
    }

    /**
     * When called off the main thread, it re-posts itself to the main looper and returns. It then
     * builds an alert whose message is the localized text followed by the code in brackets, with a
     * confirm button that only closes it. A missing string resource only prints a stack trace.
     */
    private void showAlertDialog(final Activity activity, final String errorCode) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showAlertDialog(activity, errorCode);
                }
            });
            return;
        }
        try {
            AlertDialog.Builder alert_confirm = new AlertDialog.Builder(activity);

            String notSendMessage = activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_coupon_unexpected_error"));
            String confirm = activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_coupon_confirm"));

            alert_confirm.setMessage(notSendMessage + " [" + errorCode + "]");

            alert_confirm.setPositiveButton(confirm, null);

            if (!activity.isFinishing()) {
                alert_confirm.create().show();
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Without an activity it returns silently, since there is nowhere to show an alert. A null
     * uri, an empty path or an unknown path each show an alert with its own code.
     */
    @Override
    public void onDeepLink(final Uri uri) {
        Log.d(TAG, "onDeepLink: " + uri);

        final Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null) {
            Log.w(TAG, "activity is null");
            return;
        } else {
            if (uri == null) {
                Log.w(TAG, "onDeepLink: uri is null");
                showAlertDialog(activity, "-6310100");
                return;
            }

            final String path = uri.getPath();
            if (TextUtils.isEmpty(path)) {
                Log.w(TAG, "path is null or empty.");
                showAlertDialog(activity, "-6310101");
                return;
            }

            // Paths match exactly, so a variant such as a trailing slash falls through to the
            // default case.
            switch (path) {
                case "/show":
                    final String locationStr = uri.getQueryParameter("location");
                    final String callback = uri.getQueryParameter("callback");
                    final String close = uri.getQueryParameter("close");

                    Log.d(TAG, "/show location: " + locationStr + ", callback: " + callback + ", close: " + close);

                    try {
                        // The location must parse as an int equal to COUPON; for example,
                        // location=3 passes only when COUPON is 3. A missing parameter makes
                        // parseInt(null) throw NumberFormatException, which gets the same alert
                        // code as a mismatch.
                        int location = Integer.parseInt(locationStr);
                        if (location != COUPON) {
                            Log.w(TAG, "not defined location.");
                            showAlertDialog(activity, "-6311101");
                            return;
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        Log.w(TAG, "wrong location.");
                        showAlertDialog(activity, "-6311101");
                        return;
                    }

                    String couponUrl = SessionImpl.getInstance().getUrl("couponUrl");
                    if (TextUtils.isEmpty(couponUrl)) {
                        Log.w(TAG, "couponUrl is null or empty.");
                        showAlertDialog(activity, "-6311002");
                        return;
                    }

                    if (TextUtils.isEmpty(SessionImpl.getInstance().getGameToken())) {
                        Log.w(TAG, "not authenticated.");
                        showAlertDialog(activity, "-6310001");
                        return;
                    }

                    // Stored before the dialog is posted, so getCallback already returns it while
                    // the dialog opens.
                    callbackKit = callback;

                    // The close link is launched right away, before the dialog is shown.
                    if (!TextUtils.isEmpty(close)) {
                        Log.d(TAG, "start close deeplink.");
                        CouponDeepLinkManager.startDeepLink(CouponDeepLinkManager.getCloseUri(close));
                    }

                    if (this.configuration == null) {
                        this.configuration = new CouponViewConfiguration.Builder().build();
                    }
                    // This route leaves savedListener unchanged. Its onClosed launches the
                    // callback link when one was given and clears callbackKit, and its onRewarded
                    // launches the rewarded link.
                    showCouponDialog(activity, couponUrl, this.configuration, new UIViewListener() {
                        @Override
                        public void onOpened() {
                            Log.d(TAG, "onDeepLink Coupon Opened");
                        }

                        @Override
                        public void onClosed() {
                            Log.d(TAG, "onDeepLink Coupon Closed");
                            if (!TextUtils.isEmpty(callback)) {
                                Log.d(TAG, "start callback deeplink.");
                                CouponDeepLinkManager.startDeepLink(CouponDeepLinkManager.getCallbackUri(callback));
                            }
                            callbackKit = null;
                        }

                        @Override
                        public void onFailed() {
                            Log.d(TAG, "onDeepLink Coupon Failed");
                        }

                        @Override
                        public void onRewarded() {
                            Log.d(TAG, "onDeepLink Coupon Rewarded");
                            CouponDeepLinkManager.startDeepLink(CouponDeepLinkManager.getRewardedUri());
                        }
                    });
                    break;
                case "/close":
                    // Dismisses any existing dialog, showing or not, and drops the pending
                    // callback value.
                    if (couponDialog != null) {
                        couponDialog.dismiss();
                    }
                    callbackKit = null;
                    break;
                case "/callback":
                    // 리스너 전달에서 종료됨
                    if(savedListener != null){
                        savedListener.onClosed();
                    }
                    break;
                default:
                    Log.w(TAG, "undefined path.");
                    showAlertDialog(activity, "-6310102");
                    return;
            }
        }
    }

    /**
     * Returns null when no /show link is pending or after the coupon has closed.
     */
    public String getCallback() {
        return callbackKit;
    }

    /**
     * Returns true only when the stored version differs from VERSION. It stores VERSION at the
     * same time, so it reports true once per change.
     */
    boolean isNewVersion(Context context) {
        if (!CouponDataManager.getVersion(context).equals(VERSION)) {
            CouponDataManager.setVersion(context, VERSION);
            return true;
        }
        return false;
    }

    /**
     * Builds one map of market, game, token, player, locale, region and SDK values, with
     * channelingCode fixed at "100". It writes that same map for three hosts, each as a bare host
     * and as a dot-prefixed domain.
     */
    private void setCouponCookie(Context context, String couponUrl) {
        SessionImpl sessionImpl = SessionImpl.getInstance();

        Map<String, String> myCookie = new HashMap<>();
        myCookie.put("marketType", com.zalvovan.Configuration.getMarket());
        myCookie.put("gameCode", com.zalvovan.Configuration.getGameCode());
        myCookie.put("gameToken", sessionImpl.getGameToken());
        myCookie.put("channelingCode", "100");
        myCookie.put("userId", sessionImpl.getPlayerID());
        myCookie.put("reference", couponUrl);
        myCookie.put("couponVersion", com.zalvovan.Configuration.getSDKVersion());
        myCookie.put("timeZone", Utils.getTimeZone());
        myCookie.put("NS_Lang", Locale.getDefault().toString());
        myCookie.put("NS_Region", sessionImpl.getRegion());

        CookieHelper.setCookies(context, "gameportal.example", myCookie);
        CookieHelper.setCookies(context, ".gameportal.example", myCookie);
        CookieHelper.setCookies(context, "gamehub.example", myCookie);
        CookieHelper.setCookies(context, ".gamehub.example", myCookie);
        CookieHelper.setCookies(context, "gamehub-cn.example", myCookie);
        CookieHelper.setCookies(context, ".gamehub-cn.example", myCookie);
    }

    /**
     * The match is case-insensitive. Any name other than the two tested falls back to the same
     * code as the first one.
     */
    private String convertMarketType(String market) {
        if (market.equalsIgnoreCase("googleplay")) {
            return "001";
        } else if (market.equalsIgnoreCase("onestore")) {
            return "003";
        } else {
            return "001";
        }
    }

    /**
     * Runs once, when the holder class first creates the instance, and logs the plug-in version.
     */
    private Coupon() {
        android.util.Log.i(TAG, "[Plug-in Version] Coupon : " + VERSION);
    }

    /**
     * The instance is created on the first getInstance call, and JVM class initialization makes
     * that creation happen once even under concurrent calls.
     */
    private static class CouponHolder {
        static final Coupon instance = new Coupon();
    }

    public static Coupon getInstance() {
        return CouponHolder.instance;
    }
}
