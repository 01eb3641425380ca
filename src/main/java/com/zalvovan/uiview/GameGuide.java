/*
 * Singleton that shows the game guide web page in a GameGuideDialog, optionally opened at a given
 * content ID. The static show and setViewConfiguration methods reach the one instance.
 * showGameGuide needs a current activity and a gameGuideUrl, builds the URL from that base and the
 * game code, and skips the popup if today's date is stored for that URL. The dialog is built on
 * the UI thread, and the caller's listener receives onFailed, onOpened and onClosed. Session
 * creation reports the first run of each new plug-in version.
 */
package com.zalvovan.uiview;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;

import com.zalvovan.Configuration;
import com.zalvovan.Log;
import com.zalvovan.UIView;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.plugin.IUIView;
import com.zalvovan.uiview.gameguide.GameGuideDataManager;
import com.zalvovan.uiview.gameguide.GameGuideDialog;
import com.zalvovan.uiview.gameguide.GameGuideLog;
import com.zalvovan.util.CookieHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class GameGuide implements IUIView {
    private static final String TAG = GameGuide.class.getName();
    private static final String VERSION = "1.2.0.4007.5";

    /**
     * Set by setViewConfiguration, or built with Builder defaults on the first show and then
     * reused for later shows.
     */
    private GameGuideViewConfiguration configuration;
    /**
     * Holds the location passed to setLocation; nothing in this class reads it.
     */
    public static int GAME_GUIDE;

    /**
     * Replaced on each show and used by close, onDestroy and onConfigurationChanged, which check
     * it for null.
     */
    private GameGuideDialog gameGuideDialog;

    private GameGuide() {
        android.util.Log.i(TAG, "[Plug-in Version] GameGuide : " + VERSION);
    }

    /**
     * Holder idiom: the single instance is created lazily and thread-safely on the first
     * getInstance call.
     */
    private static class GameGuideViewHolder {
        static final GameGuide instance = new GameGuide();
    }

    public static GameGuide getInstance() {
        return GameGuideViewHolder.instance;
    }

    @Override
    public void onSignedSession() {

    }

    @Override
    public void onUpdatedSession(int status) {

    }

    @Override
    public void onInitializedSession() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onCreatedSession() {
        if(isNewVersion(ActivityManager.getInstance().getApplicationContext())) {
            GameGuideLog.sendNewVersion("GameGuide", VERSION, ConfigurationImpl.getInstance().getGameCode());
        }
    }

    /**
     * Returns true once per change of VERSION: a mismatch stores VERSION, so the next call returns
     * false. equals is called on the stored value, so it must not be null.
     */
    public boolean isNewVersion(Context context) {
        final String version = GameGuideDataManager.getVersion(context);
        if(!version.equals(VERSION)) {
            GameGuideDataManager.setVersion(context, VERSION);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void setLocation(int location, int extra) {
        // Written through this, but the field is static and so shared; extra is ignored.
        this.GAME_GUIDE = location;
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
        if(gameGuideDialog != null && gameGuideDialog.isShowing())
            gameGuideDialog.dismiss();
    }

    @Override
    public void show(int type, UIView.UIViewListener listener) {
        // type is ignored; this always opens the guide's main page, with no content ID.
        GameGuide.show(null, listener);
    }

    @Override
    public void close() {
        if(gameGuideDialog != null && gameGuideDialog.isShowing())
            gameGuideDialog.dismiss();
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        if(gameGuideDialog != null && gameGuideDialog.isShowing()) {
            gameGuideDialog.onConfigurationChanged();
        }
    }

    /**
     * 게임내부에 등록된 게임가이드를 팝업획태로 show 한다 <br>
     * contenId 에 데이터를 설정하면 해당 컨텐츠상세화면까지 이동한다.
     *
     * @param contentID String
     * @param listener UIView.UIViewListener
     * */
    public static void show(final String contentID, final UIView.UIViewListener listener) {
        getInstance().showGameGuide(contentID, listener);
    }

    /**
     * 게임가이드 웹뷰의 세팅정보를 설정한다.
     */
    public static void setViewConfiguration(GameGuideViewConfiguration configuration) {
        // Takes effect on the next show; a dialog already open keeps the configuration it was
        // built with.
        getInstance().configuration = configuration;
    }

    private void showGameGuide(String contentID, UIView.UIViewListener listener) {
        if (configuration == null) {
            GameGuideViewConfiguration.Builder builder = new GameGuideViewConfiguration.Builder();
            configuration = builder.build();
        }
        // The configuration is passed explicitly so the UI-thread code below captures this exact
        // object.
        showGameGuide(contentID, configuration, listener);
    }

    private void showGameGuide(String contentID, final GameGuideViewConfiguration configuration, final UIView.UIViewListener listener) {
        final Activity activity = ActivityManager.getInstance().getActivity();
        // If there is no activity or no gameGuideUrl, the listener gets onFailed and nothing is
        // shown.
        if (activity == null) {
            Log.w(TAG, "activity is null");
            if (listener != null)
                listener.onFailed();
            return;
        }

        SessionImpl session = SessionImpl.getInstance();
        String aURL = session.getUrl("gameGuideUrl");
        if (TextUtils.isEmpty(aURL)) {
            Log.e(TAG, "gameGuideUrl is null or empty.");
            if (listener != null)
                listener.onFailed();
            return;
        }

        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(aURL);

        // For example, base ".../guide" with game code "G1" gives ".../guide/G1", and contentID
        // "42" makes it ".../guide/G1#cont/42". A base that ends in "/" gets no second slash.
        if (aURL.endsWith("/")) {
            urlBuilder.append(ConfigurationImpl.getInstance().getGameCode());
        } else {
            urlBuilder.append("/").append(ConfigurationImpl.getInstance().getGameCode());
        }

        if (!TextUtils.isEmpty(contentID)) {
            urlBuilder.append("#cont/").append(contentID);
        }

        final String url = urlBuilder.toString();
        Log.d(TAG, "GameGuideUrl : " + url);

        Context context =  activity.getApplicationContext();

        // The value stored for this exact URL is compared with today's date in yyyyMMdd form in
        // the default locale. A match skips the popup and reports onClosed rather than onFailed.
        // equals is called on the stored value, so it must not be null.
        String transation = GameGuideDataManager.loadTransactions(context, url);

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        Date currentTime = new Date();
        String todayDate = simpleDateFormat.format(currentTime);

        if (transation.equals(todayDate)) {
            Log.i(TAG, "Not Show Today");

            if (listener != null)
                listener.onClosed();
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int theme = Configuration.UIVIEW_DEFAULT_THEME;

                // add cookie
                Map<String, String> commonCookies = SessionImpl.getInstance().getCommonCookies();
                CookieHelper.setZalvovanCookies(activity, commonCookies);

                // The current requested orientation is saved before switching to sensor rotation,
                // so dismissal can restore it.
                int orientation = activity.getRequestedOrientation();

                // rotation enabled
                if (configuration.isUseRotation()) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }

                gameGuideDialog = new GameGuideDialog(activity, theme, url, configuration, listener);
                // On dismissal, the orientation is restored only when rotation was turned on, and
                // onClosed is sent whether the dismiss came from close, onDestroy or the dialog
                // itself.
                gameGuideDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (configuration.isUseRotation()) {
                            activity.setRequestedOrientation(orientation);
                        }
                        if (listener != null)
                            listener.onClosed();
                    }
                });

                gameGuideDialog.show();

                // onOpened is sent right after show, on the UI thread.
                if (listener != null)
                    listener.onOpened();
            }
        });
    }
}
