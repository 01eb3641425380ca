/*
 * Gives the host app one singleton entry point for the terms, COPPA and buy-limit screens, for the
 * deprecated execute and listener API, and for deep-link handling. Static calls are logged, then
 * either forwarded to the terms and COPPA managers or passed to the singleton. The singleton's
 * buy-limit path checks sign-in, the session's useBuyLimit flag and its country list, then the
 * per-player level cached by TosDataManager. Only after those checks does it ask the server, and
 * for level -1 it opens a web page. Work that touches UI or listeners is posted to one main-looper
 * Handler, and the location constants hold 0 until setLocation runs.
 */
package com.zalvovan.uiview;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zalvovan.Configuration;
import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.UIView;
import com.zalvovan.auth.AuthDataManager;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.plugin.IDeepLink;
import com.zalvovan.plugin.IUIView;
import com.zalvovan.uiview.internal.util.WebViewBroadcast;
import com.zalvovan.uiview.tos.CrashReporter;
import com.zalvovan.uiview.tos.TermsOfServiceDialog;
import com.zalvovan.uiview.tos.TermsOfServiceKrDialog;
import com.zalvovan.uiview.tos.TosDataManager;
import com.zalvovan.uiview.tos.TosDeepLinkManager;
import com.zalvovan.uiview.tos.TosLog;
import com.zalvovan.uiview.tos.TosNetwork;
import com.zalvovan.uiview.tos.buylimit.BuyLimitContents;
import com.zalvovan.uiview.tos.coppa.AgeDialog;
import com.zalvovan.uiview.tos.coppa.CoppaManager;
import com.zalvovan.uiview.tos.terms.MultipleTermsManager;
import com.zalvovan.uiview.tos.terms.SingleTermsManager;
import com.zalvovan.uiview.tos.terms.TermsDataManager;
import com.zalvovan.uiview.tos.terms.TermsOfServiceManager;
import com.zalvovan.util.Utils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 서비스의 약관과 사용자의 약관 동의여부를 관리합니다.<br>
 * </p>
 */
public class TermsOfService implements IUIView, IDeepLink {

    /**
     * The fully qualified class name is the tag for every log line here.
     */
    private static final String TAG = TermsOfService.class.getName();

    /**
     * TermsOfService Plugin Version
     */
    public static final String VERSION = "4.8.1.0.4";

    /** The title of the buy-limit page while it shows its error. */
    public static final String ERROR_TITLE = "Error";

    /**
     * One Handler on the main looper is shared by every path that must reach the UI or a listener
     * on the main thread. Those paths are web view creation, deep-link re-dispatch, single-terms
     * results, buy-limit requests and deprecated-listener callbacks.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Holds the only listener of the deprecated execute API. Setting a new one replaces the old
     * one, and responseExecute reads it twice: once before posting and once inside the posted
     * task.
     */
    private TermsOfServiceListener termsOfServiceListener;

    /**
     * TermsOfService.execute()를 통해 pass 된 데이터를 response 받기 위한 리스너
     * <p>
     * listener 로 TermsOfService 내의 각 callback 에 따른 결과 값의 정보를 제공.
     */
    @Deprecated
    public interface TermsOfServiceListener {
        /**
         * These action codes come back as the first argument of onReceived. Action mirrors the
         * same three values, so an action code sent to execute is returned unchanged.
         */
        int BUY_LIMIT_LEVEL = 1;
        int GET_COPPA_STATUS = 2;
        int GET_SINGLE_TERMS_STATUS = 3;

        /**
         * The map's keys depend on the action: buyLimitLevel for action 1, coppaStatus for action
         * 2, and resultCode, resultMessage, termsCode and an optional status for action 3.
         */
        void onReceived(int action, Map<String, Object> map);
    }

    /**
     * TermsOfService.execute()로 요청할 수 있는 제어 액션 상수
     */
    @Deprecated
    public interface Action {
        /**
         * 구매제한 레벨 요청.
         */
        int BUY_LIMIT_LEVEL = TermsOfServiceListener.BUY_LIMIT_LEVEL;
        /**
         * Both aliases point at the listener constants, so GET_COPPA_STATUS is 2 and
         * GET_SINGLE_TERMS_STATUS is 3, matching the case labels in executeInternal.
         */
        int GET_COPPA_STATUS = TermsOfServiceListener.GET_COPPA_STATUS;
        int GET_SINGLE_TERMS_STATUS = TermsOfServiceListener.GET_SINGLE_TERMS_STATUS;
    }

    /**
     * Lays the four location constants out one after another from the configured base. With
     * config_location 100, TERMS_OF_SERVICE is 100, LOCATION_INFO 101, COPPA 102 and BUY_LIMIT
     * 103.
     */
    @Override
    public void setLocation(int config_location, int actual_location) {
        TermsOfService.TERMS_OF_SERVICE = config_location;
        TermsOfService.LOCATION_INFO = config_location + 1;
        TermsOfService.COPPA = config_location + 2;

        // Buy Limit UIView ADD
        TermsOfService.BUY_LIMIT = config_location + 3;
    }

    /**
     * <p>
     * Multiple Terms 를 표시합니다.
     * </p>
     *
     * @param listener Terms 의 상태 변경을 전달하는 리스너
     */
    public static void show(final TermsListener listener) {
        // Only logs the call with no parameters, then hands the whole flow, listener calls
        // included, to MultipleTermsManager.
        Log.APICalled("void TermsOfService.show()", null);

        MultipleTermsManager.show(listener);
    }

    /**
     * <p>
     * Single Terms 를 표시합니다.
     * </p>
     *
     * @param termsCode 표시할 약관의 termsCode.
     * @param listener 약관의 상태 변경을 전달하는 리스너
     */
    public static void show(final String termsCode, final TermsListener listener) {
        // The message serves as both the API-call log parameter and a debug line. termsCode is not
        // checked here and goes to SingleTermsManager as is.
        String msg = "Parameters\ntermsCode : " + termsCode;
        Log.APICalled("void TermsOfService.show()", msg);
        Log.d(TAG, msg);

        SingleTermsManager.show(termsCode, listener);
    }

    /**
     * <p>
     * Location 를 기반으로 그에 대응하는 TermsOfService 를 호출한다.
     * </p>
     *
     * @param location 해당하는 로케이션. {@link #COPPA}, {@link #BUY_LIMIT} 상수 사용
     * @param listener 결과 값을 전달하기 위한 TermsOfService 상태 리스너
     */
    public static void show(final int location, final TermsOfServiceEventListener listener) {
        String msg = "Parameters\nlocation : " + location;
        Log.APICalled("void TermsOfService.show()", msg);
        Log.d(TAG, msg);

        // Every location requires an Activity, although only the legacy terms dialogs use it.
        // Without one, the listener hears FAILED and nothing is shown.
        final Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null) {
            Log.e(TAG, "Activity is null");
            if (listener != null) {
                listener.onEvent(TermsOfServiceState.FAILED);
            }
            return;
        }

        // On the first call this also constructs the singleton, and the constructor registers the
        // auth-data listener.
        final TermsOfService termsOfService = TermsOfService.getInstance();
        // COPPA and BUY_LIMIT, and the legacy terms dialogs of TERMS_OF_SERVICE and LOCATION_INFO;
        // any other value reports FAILED.
        if (location == COPPA) {
            // The branch order matters because the constants can be equal. Before setLocation all
            // four are 0, so a location of 0 always takes this COPPA branch.
            CoppaManager.INSTANCE.showCoppa(listener);
        } else if (location == BUY_LIMIT) {
            // showBuyLimit reports through the same listener, including FAILED when there is no
            // game token.
            termsOfService.showBuyLimit(listener);
        } else if (location == TERMS_OF_SERVICE || location == LOCATION_INFO) {
            // The activity is passed on as the dialog's owner.
            termsOfService.showTermsDialog(activity, location, listener);
        } else {
            Log.e(TAG, "Location is not defined.");
            if (listener != null) {
                listener.onEvent(TermsOfServiceState.FAILED);
            }
        }
    }

    /**
     * Location 를 기반으로 그에 대응하는 TermsOfService 를 호출한다.
     *
     * @param location 해당하는 로케이션. {@link #COPPA}, {@link #BUY_LIMIT} 상수 사용
     * @param listener 결과 값을 전달하기 위한 TermsOfService 상태 리스너
     */
    @Override
    public void show(final int location, final UIView.UIViewListener listener) {
        // Adapts the UIView listener to the event-listener API. Each state maps one-to-one to
        // onOpened, onClosed or onFailed. With a null UIView listener every event is dropped, but
        // the location is still shown.
        TermsOfService.show(location, new TermsOfServiceEventListener() {
            @Override
            public void onEvent(TermsOfServiceState state) {
                if (listener == null) {
                    return;
                }

                switch(state) {
                    case OPENED: {
                        listener.onOpened();
                        return;
                    }
                    case CLOSED: {
                        listener.onClosed();
                        return;
                    }
                    case FAILED: {
                        listener.onFailed();
                        return;
                    }
                }
            }
        });
    } 

    /**
     * <p>
     * 푸시 허용 여부의 초기값을 설정한다.
     * </p>
     *
     * @param isAllowNoticePush 공지 푸시 허용 여부
     * @param isAllowGamePush 게임 푸시 허용 여부
     * @param isAllowNightPush 야간 푸시 허용 여부
     */
    public static void setInitialPushAllow(final Boolean isAllowNoticePush, final Boolean isAllowGamePush, final Boolean isAllowNightPush) {
        // Logs the three nullable flags and forwards them unchanged. A null flag is passed through
        // as null.
        String msg = "Parameters\nisAllowNoticePush : " + isAllowNoticePush
                + ", isAllowGamePush : " + isAllowGamePush + ", isAllowNightPush : " + isAllowNightPush;
        Log.APICalled("void TermsOfService.setPushAllow()", msg);
        Log.d(TAG, msg);

        TermsOfServiceManager.Companion.setInitialPushAllow(isAllowNoticePush, isAllowGamePush, isAllowNightPush);
    }

    /**
     * Only a case-insensitive "true" enables buy-limit. "TRUE" gives true, while null, empty,
     * "false" or any other text such as "yes" gives false.
     */
    boolean buyLimitEnable() {
        String appStoreUseBuyLimit = SessionImpl.getInstance().getUrl("useBuyLimit");

        Log.d(TAG, "useBuyLimit : " + appStoreUseBuyLimit);

        if (TextUtils.isEmpty(appStoreUseBuyLimit)) {
            return false;
        }

        if (appStoreUseBuyLimit.equalsIgnoreCase("true")) {
            return true;
        } else if (appStoreUseBuyLimit.equalsIgnoreCase("false")) {
            return false;
        } else {
            return false;
        }
    }

    /**
     * This base URL is used both for the level request and for the buy-limit web page.
     * showBuyLimit rejects an empty value, but the level request receives it as is.
     */
    private String getBuyLimitUrl() {
        return SessionImpl.getInstance().getUrl("buyLimitUrl");
    }

    /**
     * True only when the joined country code is an exact entry of the comma-separated
     * buyLimitCountries value. Entries are not trimmed and matching is case sensitive: with
     * "KR,JP" a code of "JP" matches, but with "KR, JP" the second entry is " JP" and does not. A
     * null country code never matches.
     */
    boolean isBuyLimitTargetCountry() {
        String buyLimitCountries = SessionImpl.getInstance().getUrl("buyLimitCountries");
        if (TextUtils.isEmpty(buyLimitCountries)) {
            return false;
        }
        String countryCode = SessionImpl.getInstance().getJoinedCountryCode();

        List<String> list = Arrays.asList(buyLimitCountries.split(","));
        return list.contains(countryCode);
    }

    /**
     * Asks the server for the player's level, and each response ends in exactly one listener call.
     * That call carries the fresh level on resultCode 200, -1 on resultCode 1000, and otherwise
     * the cached level while it is unexpired. Context and playerId are captured up front, so the
     * cache entries written later belong to the player who made the request.
     */
    private void requestBuyLimitLevelFormServer(final GetBuyLimitLevelListener listener) {
        final Context context = ActivityManager.getInstance().getApplicationContext();
        final String playerId = SessionImpl.getInstance().getPlayerID();

        TosNetwork.requestBuyLimitLevel(getBuyLimitUrl(), playerId, Configuration.getGameCode(), new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String response) {
                if (result.isSuccess()) {
                    try {
                        // A missing resultCode, resultData, userLevel or expiration throws
                        // JSONException. The exception is reported, then handled like any other
                        // failure through the cached-value fallback below.
                        JSONObject jo = new JSONObject(response);
                        int resultCode = jo.getInt("resultCode");
                        if (resultCode == 200) {
                            JSONObject data = jo.getJSONObject("resultData");
                            int userLevel = data.getInt("userLevel");
                            long expiration = data.getLong("expiration");

                            // The level and its expiration are stored together per player, so the
                            // fallback below can reuse this level until the expiration passes.
                            TosDataManager.setBuyLimitLevel(context, playerId, userLevel);
                            TosDataManager.setBuyLimitExpire(context, playerId, expiration);

                            listener.onGetBuyLimitLevel(userLevel);
                            return;
                        } else if (resultCode == 1000) {
                            // Result code 1000 clears the cache to level -1 and expiration -1.
                            // Later requestBuyLimitLevel calls then answer -1 straight from the
                            // cache, without a server round trip.
                            TosDataManager.setBuyLimitLevel(context, playerId, -1);
                            TosDataManager.setBuyLimitExpire(context, playerId, -1);
                            listener.onGetBuyLimitLevel(-1);
                            return;
                        } else {
                            String errorMsg = "[BUYLIMIT] Request level fail : " + resultCode;
                            Log.w(TAG, errorMsg);
                            // After reporting, control falls through, so an unexpected resultCode
                            // still ends in the cached-value fallback.
                            CrashReporter.INSTANCE.reportPlatformLog(errorMsg, -5104008);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        CrashReporter.INSTANCE.reportException(e);
                    }
                } else {
                    String errorMsg = "[BUYLIMIT] Request level fail : " + result;
                    Log.w(TAG, errorMsg);
                    CrashReporter.INSTANCE.reportPlatformLog(errorMsg, -5104008);
                }

                // 실패로 돌아온 경우 로컬에 저장된 정보를 사용 한다.
                long expiration = TosDataManager.getBuyLimitExpire(context, playerId);
                // A stored expiration is used only when it is non-negative and not earlier than
                // Utils.getCurrentTimeMillis(). With expiration 5000 and now 4000, the cached
                // level is returned. With -1 or 3000, the cache is reset to -1/-1 and -1 is
                // reported, so a failed request with no valid cache asks for the buy-limit page.
                if (expiration >= 0 && expiration >= Utils.getCurrentTimeMillis()) {
                    int level = TosDataManager.getBuyLimitLevel(context, playerId);
                    Log.d(TAG, "Not Expired : " + level);
                    listener.onGetBuyLimitLevel(level);
                } else {
                    Log.d(TAG, "Expired : " + expiration);
                    TosDataManager.setBuyLimitLevel(context, playerId, -1);
                    TosDataManager.setBuyLimitExpire(context, playerId, -1);
                    listener.onGetBuyLimitLevel(-1);
                }
            }
        });
    }

    /**
     * Decides the level without the server where it can. A disabled or non-target setup answers 0,
     * the documented meaning of "not applicable", and a cached level chooses among the branches
     * below.
     */
    private void requestBuyLimitLevel(final GetBuyLimitLevelListener listener) {
        final Context context = ActivityManager.getInstance().getApplicationContext();
        final String playerId = SessionImpl.getInstance().getPlayerID();

        // The disabled check comes first, so a disabled setup reports only the disabled log even
        // when the country is not listed.
        if (!buyLimitEnable()) {
            String errorMsg = "[BUYLIMIT] Disabled";
            Log.w(TAG, errorMsg);
            CrashReporter.INSTANCE.reportPlatformLog(errorMsg, -5104002);

            listener.onGetBuyLimitLevel(0);
            return;
        }

        if (!isBuyLimitTargetCountry()) {
            String errorMsg = "[BUYLIMIT] Not target country : " + SessionImpl.getInstance().getJoinedCountryCode();
            Log.w(TAG, errorMsg);
            CrashReporter.INSTANCE.reportPlatformLog(errorMsg, -5104003);

            listener.onGetBuyLimitLevel(0);
            return;
        }

        // The value -10 is what onUpdatedSession writes to force a server request. Any other
        // negative value, such as -1, answers -1 at once, and 0 answers 0 without a refresh.
        // Levels above 0 are refreshed from the server on each call, so the server answer or the
        // cache fallback decides them.
        int buyLimitLevel = TosDataManager.getBuyLimitLevel(context, playerId);
        Log.d(TAG, "saved BuyLimitLevel : " + buyLimitLevel);
        if (buyLimitLevel == -10) {// not found.
            requestBuyLimitLevelFormServer(listener);
        } else if (buyLimitLevel < 0) {// LEVEL -1 : SHOW DIALOG
            listener.onGetBuyLimitLevel(-1);
        } else if (buyLimitLevel == 0) {// LEVEL 0: over 20
            listener.onGetBuyLimitLevel(0);
        } else { // LEVEL > 0
            requestBuyLimitLevelFormServer(listener);
        }
    }

    /**
     * Entry for the BUY_LIMIT location. Without a game token the listener hears FAILED at once.
     * Otherwise the level decides: -1 opens the buy-limit web page, and any other level ends as
     * CLOSED with nothing shown. The token read here is also the gameToken placed in the page URL.
     */
    private void showBuyLimit(final TermsOfServiceEventListener listener) {
        String authCode = SessionImpl.getInstance().getGameToken();
        if (TextUtils.isEmpty(authCode)) {
            String errorMsg = "[BUYLIMIT] Not be signIn";
            Log.w(TAG, errorMsg);
            CrashReporter.INSTANCE.reportPlatformLog(errorMsg, -5104001);

            if (listener != null) {
                listener.onEvent(TermsOfServiceState.FAILED);
            }
            return;
        }

        requestBuyLimitLevel(new GetBuyLimitLevelListener() {
            @Override
            public void onGetBuyLimitLevel(int level) {
                if (level == -1) { // SHOW_BUY_LIMIT
                    // Level -1 can come from the cache alone, so the URL may not have been needed
                    // until now. An empty URL reports FAILED instead of opening a page.
                    String baseUrl = getBuyLimitUrl();
                    if (TextUtils.isEmpty(baseUrl)) {
                        String errorMsg = "buyLimitUrl is null or empty";
                        Log.e(TAG, errorMsg);

                        if (listener != null) {
                            listener.onEvent(TermsOfServiceState.FAILED);
                        }
                        return;
                    }
                    String gameCode = Configuration.getGameCode();
                    String playerId = SessionImpl.getInstance().getPlayerID();
                    // Locale.toString gives language and country joined by an underscore, for
                    // example "ko_KR", or just the language when no country is set.
                    String language = Locale.getDefault().toString();

                    String format = "%s/buylimit?gameCode=%s&playerId=%s&language=%s&gameToken=%s";
                    // Locale.US keeps the format stable regardless of device locale. The query
                    // values are URL-encoded, so a language such as "en_US" goes in as is.
                    String url = String.format(Locale.US, format, baseUrl, Uri.encode(gameCode), Uri.encode(playerId), Uri.encode(language), Uri.encode(authCode));
                    // The log replaces the encoded token with asterisks, so the game token does
                    // not appear in the verbose log line.
                    Log.v(TAG, " url : " + url.replace(Uri.encode(authCode), "***"));

                    final String finalUrl = url;
                    // Web view creation is posted to the main-looper handler because this callback
                    // can run inside the HTTP response listener, and Android views must be built
                    // on the main thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Lets the page hand back a new level and expiration, which are stored
                            // for the current player, so a later requestBuyLimitLevel sees the
                            // level the page reported. The two reporting hooks forward page errors
                            // to CrashReporter.
                            BuyLimitContents.Listener contentListener = new BuyLimitContents.Listener() {
                                @Override
                                public void onReceived(int buyLimitLevel, long expire) {
                                    // Context and player are read again when the result arrives,
                                    // not captured, so the result is stored under whoever is
                                    // signed in when the page reports it.
                                    final Context context = ActivityManager.getInstance().getApplicationContext();
                                    String playerId = SessionImpl.getInstance().getPlayerID();

                                    TosDataManager.setBuyLimitLevel(context, playerId, buyLimitLevel);
                                    TosDataManager.setBuyLimitExpire(context, playerId, expire);
                                }

                                @Override
                                public void onReportPlatformLog(String message, int errorCode) {
                                    CrashReporter.INSTANCE.reportPlatformLog(message, errorCode);
                                }

                                @Override
                                public void onReportHandledException(Exception e) {
                                    CrashReporter.INSTANCE.reportException(e);
                                }
                            };

                            WebView.contents(new BuyLimitContents(finalUrl, contentListener))
                                    .listener(new OnWebViewEventListener() {
                                        @Override
                                        public void onEvent(WebViewState state, WebViewResult result) {
                                            // The impression log is sent on every OPENED, before
                                            // the null-listener check, so it is recorded even when
                                            // the caller passed no listener.
                                            if (state == WebViewState.OPENED) {
                                                TosLog.sendPlatformLog("BUYLIMIT", "IMPRESS_AGE_CONFIRM_DIALOG");
                                            }

                                            if (listener == null) {
                                                return;
                                            }

                                            switch (state) {
                                                case OPENED:
                                                    listener.onEvent(TermsOfServiceState.OPENED);
                                                    break;
                                                case CLOSED:
                                                    // Only result code 1 on close maps to CLOSED. Any
                                                    // other closing code reaches the caller as FAILED.
                                                    if (result.getResultCode() == 1) {
                                                        listener.onEvent(TermsOfServiceState.CLOSED);
                                                    } else {
                                                        listener.onEvent(TermsOfServiceState.FAILED);
                                                    }
                                                    break;
                                                case FAILED:
                                                    listener.onEvent(TermsOfServiceState.FAILED);
                                                    break;
                                            }
                                        }
                                    }).show();
                        }
                    });
                } else {
                    // Any level other than -1 ends as CLOSED without showing anything. That
                    // includes 0 from a disabled or non-target setup and the age levels 1 and 2.
                    Log.d(TAG, "Level exist : " + level);
                    if (listener != null) {
                        listener.onEvent(TermsOfServiceState.CLOSED);
                    }
                }
            }
        });
    }

    /**
     * The legacy terms dialogs: for TERMS_OF_SERVICE the terms and personal-information pages (the
     * checkbox dialog in Korea), for LOCATION_INFO the location (LBS) terms, each recording the
     * player's agreement. The listener hears OPENED, then CLOSED when the dialog is dismissed.
     */
    private void showTermsDialog(Activity activity, int location, final TermsOfServiceEventListener listener) {
        // LOCATION_INFO loads the lbsTermsUrl page with an empty personal URL, while every other
        // location uses termsOfServiceUrl with privacyPolicyUrl. The empty string is non-null, so
        // it passes the null check below. A null URL or a missing game token reports FAILED.
        SessionImpl session = SessionImpl.getInstance();
        String termsUrl = session.getUrl(location == LOCATION_INFO ? "lbsTermsUrl" : "termsOfServiceUrl");
        String personalUrl = location == LOCATION_INFO ? "" : session.getUrl("privacyPolicyUrl");
        if (TextUtils.isEmpty(session.getGameToken()) || termsUrl == null || personalUrl == null) {
            Log.e(TAG, "Not signed in, or no terms URL");
            if (listener != null) {
                listener.onEvent(TermsOfServiceState.FAILED);
            }
            return;
        }

        Dialog dialog;
        // Only TERMS_OF_SERVICE with session country "KR" gets the full-screen translucent
        // checkbox dialog. Every other case uses TermsOfServiceDialog with the location passed in.
        // "KR".equals keeps a null country code from throwing.
        if (location == TERMS_OF_SERVICE && "KR".equals(session.getCountryCode())) {
            dialog = new TermsOfServiceKrDialog(activity, termsUrl, personalUrl, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        } else {
            dialog = new TermsOfServiceDialog(activity, termsUrl, personalUrl, location);
        }
        // CLOSED is tied to dismissal rather than to a particular button, so whatever dismisses
        // the dialog reports CLOSED.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (listener != null) {
                    listener.onEvent(TermsOfServiceState.CLOSED);
                }
            }
        });
        // OPENED is sent only after show() returns, and CLOSED comes later, on dismissal.
        dialog.show();
        if (listener != null) {
            listener.onEvent(TermsOfServiceState.OPENED);
        }
    }

    /**
     * IUIView 인터페이스 구현
     */
    @Override
    public void close() {
        // Closing goes through a web-view close broadcast. onDestroy makes the same request, so an
        // open web page is asked to close when the host is destroyed.
        WebViewBroadcast.requestClose(null);
    }

    @Override
    public void onResume() {
        // Resume and stop are paired. The multiple-terms manager gets both calls, and COPPA dialog
        // visibility is set true here and false in onStop; onPause does nothing.
        MultipleTermsManager.onResume();
        CoppaManager.INSTANCE.setDialogVisible(true);
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
        MultipleTermsManager.onStop();
        CoppaManager.INSTANCE.setDialogVisible(false);
    }

    @Override
    public void onDestroy() {
        WebViewBroadcast.requestClose(null);
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        // Configuration changes are forwarded to both the multiple-terms manager and the age
        // dialog companion.
        MultipleTermsManager.onConfigurationChanged(newConfig);
        AgeDialog.Companion.onConfigurationChanged(newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onInitializedSession() {
        Log.d(TAG, "TermsOfService onInitializedSession");
        // On every session initialization, retryPostAgreementList is called with the application
        // context.
        TermsOfServiceManager.Companion.retryPostAgreementList(ActivityManager.getInstance().getApplicationContext());
    }

    @Override
    public void onCreatedSession() {

    }

    @Override
    public void onSignedSession() {
        Log.d(TAG, "TermsOfService onSignedSession");
        Context context = ActivityManager.getInstance().getApplicationContext();
        // The new-version log goes out once per change of the stored version. isNewVersion writes
        // VERSION before returning true, so the next signed session finds them equal and sends
        // nothing.
        if (isNewVersion(context)) {
            TosLog.sendNewVersionLog(TermsOfService.class.getSimpleName(), TermsOfService.VERSION, ConfigurationImpl.getInstance().getGameCode());
        }
    }

    private boolean isNewVersion(Context context) {
        // This check also writes, so it is not a pure query. Right after a true result, a second
        // call returns false.
        if (!TosDataManager.getVersion(context).equals(TermsOfService.VERSION)) {
            TosDataManager.setVersion(context, TermsOfService.VERSION);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onUpdatedSession(int channelType) {
        // Only channel type 4 triggers this refresh. Besides loading the COPPA status, it forces
        // the cached buy-limit level to -10 and its expiration to -1 before asking the server. If
        // the server request then fails, the expired fallback turns the cache into -1.
        if (channelType == 4) {
            CoppaManager.INSTANCE.loadStatusWhenChannelLoaded(channelType);

            // 저장된 구매제한 레벨을 초기화하고 서버에서 다시 받아온다.
            Context context = ActivityManager.getInstance().getApplicationContext();
            String playerId = SessionImpl.getInstance().getPlayerID();
            TosDataManager.setBuyLimitLevel(context, playerId, -10);
            TosDataManager.setBuyLimitExpire(context, playerId, -1);
            // The result is delivered nowhere. It only updates the cached level and expiration
            // that later requestBuyLimitLevel calls read.
            requestBuyLimitLevelFormServer(new GetBuyLimitLevelListener() {
                @Override
                public void onGetBuyLimitLevel(int level) {
                }
            });
        }
    }

    public String getCallback() {
        return null;
    }

    interface BUY_LIMIT_STATUS {
        /**
         * Names for the level values: -1 opens the buy-limit page in showBuyLimit, 0 is twenty or
         * older, 1 is under sixteen, and 2 is sixteen to twenty.
         */
        public static final int SHOW_BUY_LIMIT = -1;
        public static final int TWENTY_YEARS_OLD_OR_OLDER = 0;
        public static final int UNDER_SIXTEEN_YEARS = 1;
        public static final int SIXTEEN_YEARS_TO_TWENTY_YEARS = 2;
    }

    /**
     * In this class only setLocation writes these statics. They hold 0 until it runs and are
     * compared by value in show and in the deep-link handler.
     */
    @Deprecated
    public static int TERMS_OF_SERVICE;

    @Deprecated
    public static int LOCATION_INFO;

    /**
     * COPPA UIView Location
     */
    public static int COPPA;

    /**
     * 구매 제한 UIView Location
     */
    public static int BUY_LIMIT;

    /**
     * TermsOfService singleton
     */
    private static class TermsOfServiceHolder {
        /**
         * Holder idiom: the JVM initializes this class on first access to instance, so the
         * singleton is built lazily and exactly once, even across threads.
         */
        static final TermsOfService instance = new TermsOfService();
    }

    /**
     * Get TermsOfService instance.
     *
     * @return 싱글톤 인스턴스를 반환한다.
     */
    public static TermsOfService getInstance() {
        return TermsOfServiceHolder.instance;
    }

    /**
     * Logs the version through android.util.Log directly, then subscribes to auth-data changes.
     * Nothing in this class removes that subscription.
     */
    private TermsOfService() {
        android.util.Log.i(TAG, "[Plug-in Version] Terms of Service : " + VERSION);
        AuthDataManager.INSTANCE.addListener(new Function3<Set<String>, Map<String, ?>, Map<String, ?>, Unit>() {
            @Override
            public Unit invoke(Set<String> changes, Map<String, ?> before, Map<String, ?> after) {
                Context context = ActivityManager.getInstance().getApplicationContext();
                // A change that arrives while no application context is available is ignored.
                if (context == null) return null;

                // Only a change set containing the shownTermsOfService key removes the stored
                // legacy agreement. Other auth-data changes have no effect here.
                if (changes.contains("shownTermsOfService")) {
                    // 이전 버전 SDK에서 termsofservice를 표시한 이력이 있는 데이터를 삭제한다.
                    TermsDataManager.with(context).removeLegacyTermsAgreement();
                    Log.d(TAG, "legacy termsofservice agreement removed");
                }
                return null;
            }
        });
    }

    /**
     * 구매제한 레벨 응답을 전달받기 위한 리스너
     */
    public interface GetBuyLimitLevelListener {
        /**
         * 구매제한 레벨 응답을 전달
         *
         * @param level 접속한 User 의 구매제한 레벨 .
         */
        void onGetBuyLimitLevel(int level);
    }

    /**
     * <p>
     * 구매 제한 레벨을 반환합니다.
     * </p>
     * <p>Java Example:</p>
     * <pre>{@code
     * TermsOfService.getBuyLimitLevel(new GetBuyLimitLevelListener() {
     * public void onGetBuyLimitLevel(int level) {
     *
     * switch (level) {
     * case -1:
     * 	// Buy Limit Confirm 이 필요한 경우
     * 	break;
     * case -999:
     * 	//  로그인 되어 있지 않은 경우
     * 	break;
     * case 0:
     * 	// 20세 이상이거나, 해당 국가에서 사용하지 않거나, disable 상태인 경우.
     * 	break;
     * case 1:
     * 	// 16세 미만
     * 	break;
     * case 2:
     * 	// 16세 ~ 20세
     * 	break;
     * default:
     * 	// 예기치 않은 오류에 대한 처리
     * 	break;
     * }
     * }
     * });
     * }</pre>
     *
     * @param listener 구매제한 레벨에 대한 상태 변경을 전달하는 리스너
     */
    public static void getBuyLimitLevel(final GetBuyLimitLevelListener listener) {
        // The int result of the internal call is dropped. Callers learn everything through the
        // listener, including -999 when not signed in.
        Log.APICalled("void TermsOfService.getBuyLimitLevel()", null);

        getInstance().getBuyLimitLevelInternal(listener);
    }

    private int getBuyLimitLevelInternal(final GetBuyLimitLevelListener getBuyLimitLevelListener) {
        // Without a game token, the listener hears -999 synchronously, before this method returns
        // -1. Signed-in requests are posted to the main handler, so their level arrives after this
        // call returns.
        String authCode = SessionImpl.getInstance().getGameToken();
        if (TextUtils.isEmpty(authCode)) {
            Log.w(TAG, "[BUY_LIMIT_LEVEL] Not be signIn");
            getBuyLimitLevelListener.onGetBuyLimitLevel(-999);
            return -1;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                requestBuyLimitLevel(getBuyLimitLevelListener);
            }
        });

        // 1 only means the request was queued. execute returns it to its caller as "request
        // succeeded".
        return 1;
    }

    /**
     * <p>
     * COPPA 미성년자 상태를 반환합니다.
     * </p>
     *
     * @return 미성년자 상태
     */
    public static int getCoppaStatus() {
        Log.APICalled("void TermsOfService.getCoppaStatus()", null);

        // Read synchronously on the caller's thread, unlike the posted callback paths.
        return CoppaManager.INSTANCE.getCoppaStatus();
    }

    /**
     * <p>
     * Single Terms 의 동의 여부를 체크한다.<br/>
     * </p>
     *
     * @param termsCode 확인하고자 하는 약관 코드
     * @param listener 약관 동의 여부를 전달하는 리스너
     */
    public static void getSingleTermsStatus(final String termsCode, final GetSingleTermsStatusListener listener) {
        String msg = "Parameters\ntermsCode : " + termsCode;
        Log.APICalled("void TermsOfService.getSingleTermsStatus()", msg);
        Log.d(TAG, msg);

        // The internal int result is dropped, so results arrive only through the listener.
        getInstance().getSingleTermsStatusInternal(termsCode, listener);
    }

    private int getSingleTermsStatusInternal(final String termsCode, final GetSingleTermsStatusListener listener) {
        // An empty termsCode fails on the caller's thread without posting anything. Status is
        // -999, and the result code is the manager's empty-code constant minus 5000. A null
        // listener gets nothing.
        if (TextUtils.isEmpty(termsCode)) {
            Log.w(TAG, "[GET_TERMS_AGREEMENT] termsCode is empty");
            if (listener != null) {
                Pair<Integer, String> result = TermsListener.Companion.getRESULT_FAILED_TERMS_CODE_EMPTY();
                listener.onGetSingleTermsStatus(result.getFirst() - 5000, result.getSecond(), termsCode, -999);
            }
            return -1;
        }

        // Whatever thread the lookup answers on, the result is posted to the main handler before
        // the listener runs.
        TermsOfServiceManager.Companion.getAgreement(termsCode, new Function2<Pair<Integer, String>, Boolean, Unit>() {
            @Override
            public Unit invoke(final Pair<Integer, String> result, final Boolean agreement) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        int resultCode = result.getFirst();
                        String resultMessage = result.getSecond();

                        // Status is derived only when resultCode is 0: a null agreement gives 2,
                        // true gives 1 and false gives 0. A nonzero resultCode leaves -999
                        // whatever the agreement. The null check must come first, because
                        // agreement is a boxed Boolean and testing it directly would throw on
                        // null.
                        int status = -999;
                        if (resultCode == 0) {
                            if (agreement == null) {
                                status = 2;
                            } else if (agreement) {
                                status = 1;
                            } else {
                                status = 0;
                            }
                        }

                        if (listener != null) {
                            listener.onGetSingleTermsStatus(resultCode, resultMessage, termsCode, status);
                        }
                    }
                });
                return null;
            }
        });

        // 1 means the lookup has started. The result code and status arrive later through the
        // listener.
        return 1;
    }

    /**
     * Single Terms 의 동의 여부를 response 받기 위한 리스너
     */
    public interface GetSingleTermsStatusListener {
        /**
         * Single Terms 의 동의 여부를 응답으로 전달한다.
         *
         * @param resultCode    결과
         * @param resultMessage 결과 메세지
         * @param termsCode     파라미터로 전달받은 termsCode
         * @param status 해당 terms에 대한 유저의 agreement 상태를 응답으로 전달한다.
         *               <ul>
         *               <li>-999: 오류</li>
         *               <li>1: 동의함</li>
         *               <li>0: 동의하지 않음</li>
         *               <li>2: 동의 정보 없음</li>
         *               </ul>
         */
        void onGetSingleTermsStatus(int resultCode, String resultMessage, String termsCode, int status);
    }

    /**
     * TermsOfService.execute() 의 결과를 전달받을 리스너를 설정한다.
     *
     * @param listener 결과 값을 전달 받기 위한 리스너
     * @return 리스너가 설정되었는지 여부 (listener 가 null 이면 false)
     */
    @Deprecated
    public static boolean setTermsOfServiceListener(final TermsOfServiceListener listener) {
        // The listener's toString is logged as the parameter. A null listener leaves the current
        // one in place and the method returns false.
        Log.APICalled("boolean TermsOfService.setTermsOfServiceListener()", "Parameters\nlistener : " + listener);

        final boolean result = getInstance().setTermsOfServiceListenerInternal(listener);

        String msg = "result : " + result;
        Log.d(TAG, msg);
        Log.APIReturn("boolean TermsOfService.setTermsOfServiceListener()", msg);
        return result;
    }

    /**
     * TermsOfService.setTermsOfServiceListener() 를 통해 pass된 리스너를 해제한다.
     *
     * @return 리스너가 해제되었는지 여부 (설정된 리스너가 없으면 false)
     */
    @Deprecated
    public static boolean removeTermsOfServiceListener() {
        Log.APICalled("boolean TermsOfService.removeTermsOfServiceListener()", null);

        // Returns false when no listener is set, so two calls in a row give true, then false.
        boolean result = getInstance().removeTermsOfServiceListenerInternal();

        String msg = "result : " + result;
        Log.d(TAG, msg);
        Log.APIReturn("boolean TermsOfService.removeTermsOfServiceListener()", msg);

        return result;
    }

    /**
     * action 에 해당하는 요청을 실행하고 결과를 {@link TermsOfServiceListener} 로 전달한다.
     *
     * @param action TermsOfService 내의 Action 에서 제공하는 constant
     * @param map    요청 파라미터. action 에 따라 구분된다.
     * @return 1: 요청 성공, -1: 요청 실패, -999: 정의되지 않은 action
     */
    @Deprecated
    public static int execute(final int action, final Map<String, Object> map) {
        // The map is logged through its toString, so parameters such as termsCode appear in the
        // debug log.
        String msg = "Parameters\naction : " + action + ", map : " + map;
        Log.APICalled("int TermsOfService.execute", msg);
        Log.d(TAG, msg);

        // The result only reports whether the request was accepted (1), rejected (-1) or unknown
        // (-999). The data arrives later through the TermsOfServiceListener, if one is set by
        // then.
        final int result = getInstance().executeInternal(action, map);

        msg = "result : " + result;
        Log.d(TAG, msg);
        Log.APIReturn("int TermsOfService.execute", msg);

        return result;
    }

    /**
     * A null listener is rejected instead of clearing the field. Only removeTermsOfServiceListener
     * clears it.
     */
    private boolean setTermsOfServiceListenerInternal(final TermsOfServiceListener listener) {
        if (listener == null) {
            return false;
        }

        this.termsOfServiceListener = listener;
        Log.v(TAG, "TermsOfServiceListener was set : " + listener);
        return true;
    }

    private boolean removeTermsOfServiceListenerInternal() {
        if (this.termsOfServiceListener == null) {
            return false;
        }

        this.termsOfServiceListener = null;
        Log.v(TAG, "TermsOfServiceListener removed");
        return true;
    }

    private void responseExecute(final int action, final Map<String, Object> map) {
        // The listener is read when the request is posted and again inside the Runnable. If it is
        // removed in between, the posted call is skipped.
        if (this.termsOfServiceListener == null) {
            Log.v(TAG, "'termsOfServiceListener' is null");
            return;
        }
        // The callback is posted even when the caller is already on the main thread, so onReceived
        // runs after the current task and never inside execute.
        handler.post(new Runnable() {
            @Override
            public void run() {
                String msg = "action : " + action + ", map " + map;
                Log.d(TAG, "onReceived_callback " + msg);
                // Copying the field to a local makes the null check and the call use the same
                // reference.
                TermsOfServiceListener currentListener = termsOfServiceListener;
                if (currentListener == null) {
                    Log.v(TAG, "'termsOfServiceListener' is null");
                    return;
                }
                Log.APICallback("void TermsOfService.TermsOfServiceListener.onReceived()", msg);
                currentListener.onReceived(action, map);
            }
        });
    }

    private int executeInternal(final int action, final Map<String, Object> map) {
        switch (action) {
            // A not-signed-in request returns -1 here, and its -999 callback is swallowed below,
            // so the deprecated listener never hears about it. Every other level is wrapped as
            // buyLimitLevel and goes through two posts on the main handler: one in
            // getBuyLimitLevelInternal and one in responseExecute.
            case Action.BUY_LIMIT_LEVEL: {
                return getBuyLimitLevelInternal(new GetBuyLimitLevelListener() {
                    @Override
                    public void onGetBuyLimitLevel(int level) {
                        if (level == -999) {
                            return;
                        }
                        Map<String, Object> data = new HashMap<String, Object>();
                        data.put("buyLimitLevel", level);

                        responseExecute(Action.BUY_LIMIT_LEVEL, data);
                        return;
                    }
                });
            }
            case Action.GET_COPPA_STATUS: {
                // The status is read inside the posted task, so it reflects the state when the
                // task runs, not when execute was called. This case always returns 1.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        int status = CoppaManager.INSTANCE.getCoppaStatus();
                        Map<String, Object> data = new HashMap<String, Object>();
                        data.put("coppaStatus", status);

                        responseExecute(Action.GET_COPPA_STATUS, data);
                    }
                });
                return 1;
            }
            case Action.GET_SINGLE_TERMS_STATUS: {
                // termsCode must be present in the map, and any non-null value is converted with
                // toString, so an Integer 7 becomes "7". A missing or empty code returns -1 with
                // no callback.
                if (map == null || map.get("termsCode") == null) {
                    Log.w(TAG, "[GET_SINGLE_TERMS_AGREEMENT] termsCode is null");
                    return -1;
                }
                String termsCode = map.get("termsCode").toString();

                if (TextUtils.isEmpty(termsCode)) {
                    Log.w(TAG, "[GET_TERMS_AGREEMENT] termsCode is empty");
                    return -1;
                }

                // Result code, message and termsCode are always put in the map. The status key is
                // left out when the status is -999, so a missing status marks the error case.
                return getSingleTermsStatusInternal(termsCode, new GetSingleTermsStatusListener() {
                    @Override
                    public void onGetSingleTermsStatus(int resultCode, String resultMessage, String termsCode, int status) {
                        Map<String, Object> data = new HashMap<String, Object>();
                        data.put("resultCode", resultCode);
                        data.put("resultMessage", resultMessage);
                        data.put("termsCode", termsCode);
                        if (status != -999) {
                            data.put("status", status);
                        }

                        responseExecute(Action.GET_SINGLE_TERMS_STATUS, data);
                    }
                });
            }
            // An unknown action returns -999 at once and produces no callback.
            default:
                return -999;
        }
    }

    /**
     * onDeepLink matches these paths exactly against Uri.getPath, including the leading slash.
     */
    private class TermsOfServiceEvent {
        private final static String BUY_LIMIT = "/buylimit/level";
        private final static String IS_SHOW = "/buylimit/isshow";
        private final static String GENERAL_SHOW = "/show";
    }

    /**
     * Each code appears in brackets in the error dialog and is sent with the platform log. Each
     * one is used in exactly one failure branch of onDeepLink.
     */
    private class TermsOfServiceErrorCode {
        private final static int DEEP_LINK_NULL = -5110100;
        private final static int DEEP_LINK_PATH_NULL = -5110101;
        private final static int DEEP_LINK_PATH_UNDEFINED = -5110102;
        private final static int DEEP_LINK_NOT_FOUND_HOST = -5112101;
        private final static int DEEP_LINK_GENERAL_SHOW_NOT_FOUND_LOCATION = -5111101;
        private final static int DEEP_LINK_GENERAL_SHOW_UNDEFINED_LOCATION = -5111102;
        private final static int DEEP_LINK_GENERAL_SHOW_NOT_AUTHENTICATED = -5111001;
        private final static int DEEP_LINK_IS_SHOW_NOT_FOUND_HOST = -5113101;
    }

    /**
     * 딥링크 수신. 위임된 URL 처리 을 돕는다.
     *
     * @param deepLinkUri 수신한 딥링크 URL
     */
    @Override
    public void onDeepLink(final Uri deepLinkUri) {
        // The full URI, query included, goes to the debug log.
        Log.d(TAG, "onDeepLink: " + deepLinkUri);
        // A call from a background thread is re-posted to the main handler and runs again there.
        // The dialogs and listener calls below therefore always start on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onDeepLink(deepLinkUri);
                }
            });
            return;
        }
        // Without an activity, the link is dropped with only a warning log: no platform log and no
        // dialog, since the dialog and its string lookups need the activity.
        Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null) {
            Log.w(TAG, "activity is null");
            return;
        }
        Context applicationContext = activity.getApplicationContext();

        // Each failure branch follows the same pattern: log, send a platform log with its code,
        // and show an alert with the localized unexpected-error text and the code in brackets. The
        // alert is skipped while the activity is finishing. A null URI is checked only after the
        // activity, so it is reported only when an activity exists.
        if (deepLinkUri == null) {
            String errorMessage = "[DeepLink] DeepLink URL is null or empty";
            Log.w(TAG, "onDeepLink: uri is null");
            CrashReporter.INSTANCE.reportPlatformLog(errorMessage, TermsOfServiceErrorCode.DEEP_LINK_NULL);

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            String title = activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_tos_unexpected_error"));
            String closeTitle = activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_tos_confirm"));
            builder.setMessage(title + " [" + TermsOfServiceErrorCode.DEEP_LINK_NULL + "]");
            builder.setNegativeButton(closeTitle, null);
            if (!activity.isFinishing()) {
                builder.create().show();
            }
            return;
        }
        
        // getPath returns the decoded path without the query, so "/buylimit/level?host=x"
        // dispatches on "/buylimit/level".
        String path = deepLinkUri.getPath();
        if (TextUtils.isEmpty(path)) {
            String errorMessage = "[DeepLink] Path is null or empty";
            Log.w(TAG, "path is null or empty.");
            CrashReporter.INSTANCE.reportPlatformLog(errorMessage, TermsOfServiceErrorCode.DEEP_LINK_PATH_NULL);

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            String title = activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_tos_unexpected_error"));
            String closeTitle = activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_tos_confirm"));
            builder.setMessage(title + " [" + TermsOfServiceErrorCode.DEEP_LINK_PATH_NULL + "]");
            builder.setNegativeButton(closeTitle, null);
            if (!activity.isFinishing()) {
                builder.create().show();
            }
            return;
        }

        switch (path) {
            case TermsOfServiceEvent.BUY_LIMIT: { // /buylimit/level?host=HOST
                // host is required. Without it the link is rejected before any level lookup.
                String host = deepLinkUri.getQueryParameter("host");
                Log.d(TAG, TermsOfServiceEvent.BUY_LIMIT + " host: " + host);

                if (TextUtils.isEmpty(host)) {
                    String errorMessage = "[DeepLink] Not Found Host";
                    Log.w(TAG, "host is null or empty.");
                    CrashReporter.INSTANCE.reportPlatformLog(errorMessage, TermsOfServiceErrorCode.DEEP_LINK_NOT_FOUND_HOST);

                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    String title = activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_tos_unexpected_error"));
                    String closeTitle = activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_tos_confirm"));
                    builder.setMessage(title + " [" + TermsOfServiceErrorCode.DEEP_LINK_NOT_FOUND_HOST + "]");
                    builder.setNegativeButton(closeTitle, null);
                    if (!activity.isFinishing()) {
                        builder.create().show();
                    }
                    return;
                }
                
                // mapping params
                Set<String> keys = deepLinkUri.getQueryParameterNames();
                final Map<String, String> paramsMap = new HashMap<String, String>();
                if (keys != null && keys.size() > 0) {
                    for (String key : keys) {
                        String value = deepLinkUri.getQueryParameter(key);
                        paramsMap.put(key, value);
                    }
                }

                // This path does not check the game token. requestBuyLimitLevel answers from the
                // cache or the server, and whatever level it returns, including 0 for a disabled
                // or non-target setup, is sent back as a deep link.
                requestBuyLimitLevel(new GetBuyLimitLevelListener() {
                    @Override
                    public void onGetBuyLimitLevel(int buyLimitLevel) {
                        Uri resultUri = TosDeepLinkManager.getLimitLevelUri(host, buyLimitLevel, paramsMap);
                        TosDeepLinkManager.startDeepLink(resultUri);
                    }
                });

                break;
            }

            case TermsOfServiceEvent.IS_SHOW: { // /buylimit/isshow?host=HOST
                String host = deepLinkUri.getQueryParameter("host");
                Log.d(TAG, TermsOfServiceEvent.IS_SHOW + " host: " + host);

                if (TextUtils.isEmpty(host)) {
                    String errorMessage = "[DeepLink] Not Found Host";
                    Log.w(TAG, "host is null or empty.");
                    CrashReporter.INSTANCE.reportPlatformLog(errorMessage, TermsOfServiceErrorCode.DEEP_LINK_IS_SHOW_NOT_FOUND_HOST);

                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    String title = activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_tos_unexpected_error"));
                    String closeTitle = activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_tos_confirm"));
                    builder.setMessage(title + " [" + TermsOfServiceErrorCode.DEEP_LINK_IS_SHOW_NOT_FOUND_HOST + "]");
                    builder.setNegativeButton(closeTitle, null);
                    if (!activity.isFinishing()) {
                        builder.create().show();
                    }
                    return;
                }

                // mapping params
                Set<String> keys = deepLinkUri.getQueryParameterNames();
                Map<String, String> paramsMap = new HashMap<String, String>();
                if (keys != null && keys.size() > 0) {
                    for (String key : keys) {
                        String value = deepLinkUri.getQueryParameter(key);
                        paramsMap.put(key, value);
                    }
                }

                // The answer here needs no sign-in and no server call. It is true only when
                // buy-limit is enabled and the joined country is listed, and it is sent back
                // synchronously.
                boolean isShow = false;
                if (buyLimitEnable() && isBuyLimitTargetCountry()) {
                    isShow = true;
                }

                Uri resultUri = TosDeepLinkManager.getIsShowUri(host, isShow, paramsMap);
                TosDeepLinkManager.startDeepLink(resultUri);
                break;
            }
            case TermsOfServiceEvent.GENERAL_SHOW: { // /show?location=LOCATION&showResult=SHOW_RESULT&key1=value1
                // location must parse as an integer. A missing value makes parseInt(null) throw
                // NumberFormatException, as does text such as "abc"; both are handled in the catch
                // below with the not-found-location code.
                String locationString = deepLinkUri.getQueryParameter("location");
                // showResult is optional. When it is non-empty, each buy-limit outcome is answered
                // by a callback deep link: "1" plus the stored level when the page closes, "2" for
                // a failure. The early-failure branches also add errorCode to the params.
                String showResult = deepLinkUri.getQueryParameter("showResult");

                // mapping params
                Set<String> keys = deepLinkUri.getQueryParameterNames();
                final Map<String, String> paramsMap = new HashMap<String, String>();
                if (keys != null && keys.size() > 0) {
                    for (String key : keys) {
                        String value = deepLinkUri.getQueryParameter(key);
                        paramsMap.put(key, value);
                    }
                }

                Log.d(TAG, TermsOfServiceEvent.GENERAL_SHOW + " location: " + locationString + ", showResult: " + showResult + ", params : " + paramsMap);
                try {
                    final int location = Integer.parseInt(locationString);

                    // Through a deep link, only the BUY_LIMIT location is accepted. It is compared
                    // with the value set by setLocation, so before setLocation only 0 matches.
                    if (location == TermsOfService.BUY_LIMIT) {
                        // These three checks repeat those in showBuyLimit and
                        // requestBuyLimitLevel, but running them here gives each failure its own
                        // dialog and errorCode. Through showBuyLimit alone, a disabled or
                        // non-target setup would end as a plain CLOSED.
                        String authCode = SessionImpl.getInstance().getGameToken();
                        if (TextUtils.isEmpty(authCode)) {
                            String errorMessage = "[DeepLink] Not Authenticated";
                            Log.w(TAG, errorMessage);
                            CrashReporter.INSTANCE.reportPlatformLog(errorMessage, TermsOfServiceErrorCode.DEEP_LINK_GENERAL_SHOW_NOT_AUTHENTICATED);

                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            String title = activity.getString(Utils.getStringId(applicationContext, "nm_tos_unexpected_error"));
                            String close = activity.getString(Utils.getStringId(applicationContext, "nm_tos_confirm"));
                            builder.setMessage(title + " [" + TermsOfServiceErrorCode.DEEP_LINK_GENERAL_SHOW_NOT_AUTHENTICATED + "]");
                            builder.setNegativeButton(close, null);
                            if (!activity.isFinishing()) {
                                builder.create().show();
                            }

                            if (!TextUtils.isEmpty(showResult)) {
                                Log.d(TAG, "start showResult deepLink.");
                                paramsMap.put("errorCode", String.valueOf(TermsOfServiceErrorCode.DEEP_LINK_GENERAL_SHOW_NOT_AUTHENTICATED));
                                Uri resultUri = TosDeepLinkManager.getShowResultCallbackUri(showResult, "2", null, paramsMap);
                                TosDeepLinkManager.startDeepLink(resultUri);
                            }
                            return;
                        }

                        if (!buyLimitEnable()) {
                            String errorMessage = "[BUYLIMIT] Disabled";
                            Log.w(TAG, errorMessage);
                            CrashReporter.INSTANCE.reportPlatformLog(errorMessage, -5104002);

                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            String title = activity.getString(Utils.getStringId(applicationContext, "nm_tos_unexpected_error"));
                            String close = activity.getString(Utils.getStringId(applicationContext, "nm_tos_confirm"));
                            builder.setMessage(title + " [" + -5104002 + "]");
                            builder.setNegativeButton(close, null);
                            if (!activity.isFinishing()) {
                                builder.create().show();
                            }

                            if (!TextUtils.isEmpty(showResult)) {
                                Log.d(TAG, "start showResult deepLink.");
                                paramsMap.put("errorCode", String.valueOf(-5104002));
                                Uri resultUri = TosDeepLinkManager.getShowResultCallbackUri(showResult, "2", null, paramsMap);
                                TosDeepLinkManager.startDeepLink(resultUri);
                            }
                            return;
                        }

                        if (!isBuyLimitTargetCountry()) {
                            String errorMessage = "[BUYLIMIT] Not target country : " + SessionImpl.getInstance().getJoinedCountryCode();
                            Log.w(TAG, errorMessage);
                            CrashReporter.INSTANCE.reportPlatformLog(errorMessage, -5104003);

                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            final String title = activity.getString(Utils.getStringId(applicationContext, "nm_tos_unexpected_error"));
                            final String close = activity.getString(Utils.getStringId(applicationContext, "nm_tos_confirm"));
                            builder.setMessage(title + " [" + -5104003 + "]");
                            builder.setNegativeButton(close, null);
                            if (!activity.isFinishing()) {
                                builder.create().show();
                            }

                            if (!TextUtils.isEmpty(showResult)) {
                                Log.d(TAG, "start showResult deepLink.");
                                paramsMap.put("errorCode", String.valueOf(-5104003));
                                Uri resultUri = TosDeepLinkManager.getShowResultCallbackUri(showResult, "2", null, paramsMap);
                                TosDeepLinkManager.startDeepLink(resultUri);
                            }
                            return;
                        }

                        TermsOfService.getInstance().showBuyLimit(new TermsOfServiceEventListener() {
                            @Override
                            public void onEvent(TermsOfServiceState state) {
                                // OPENED only logs. The reply deep link is sent on CLOSED or
                                // FAILED.
                                switch (state) {
                                    case OPENED: {
                                        Log.d(TAG, "onDeepLink BuyLimit Opened");
                                        break;
                                    }
                                    case CLOSED: {
                                        Log.d(TAG, "onDeepLink BuyLimit Closed");
                                        if (!TextUtils.isEmpty(showResult)) {
                                            Log.d(TAG, "start showResult deepLink.");
                                            Context applicationContext = ActivityManager.getInstance().getApplicationContext();
                                            String playerID = SessionImpl.getInstance().getPlayerID();
                                            // The level is read from storage at close time, so it
                                            // includes any value the page's onReceived has just
                                            // stored.
                                            int buyLimitLevel = TosDataManager.getBuyLimitLevel(applicationContext, playerID);
                                            Uri resultUri = TosDeepLinkManager.getShowResultCallbackUri(showResult, "1", String.valueOf(buyLimitLevel), paramsMap);
                                            TosDeepLinkManager.startDeepLink(resultUri);
                                        }
                                        break;
                                    }
                                    case FAILED: {
                                        Log.d(TAG, "onDeepLink BuyLimit Failed");
                                        if (!TextUtils.isEmpty(showResult)) {
                                            Log.d(TAG, "start showResult deepLink.");
                                            // FAILED replies with "2" and no level. Unlike the
                                            // early checks, it adds no errorCode.
                                            Uri resultUri = TosDeepLinkManager.getShowResultCallbackUri(showResult, "2", null, paramsMap);
                                            TosDeepLinkManager.startDeepLink(resultUri);
                                        }
                                        break;
                                    }
                                }
                            }
                        });
                    } else {
                        // Any other integer, COPPA included, is reported as an undefined location,
                        // and no showResult callback is sent.
                        String errorMessage = "NotSupported location : " + location;
                        Log.w(TAG, errorMessage);
                        CrashReporter.INSTANCE.reportPlatformLog(errorMessage, TermsOfServiceErrorCode.DEEP_LINK_GENERAL_SHOW_UNDEFINED_LOCATION);

                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        String title = activity.getString(Utils.getStringId(applicationContext, "nm_tos_unexpected_error"));
                        String close = activity.getString(Utils.getStringId(applicationContext, "nm_tos_confirm"));
                        builder.setMessage(title + " [" + TermsOfServiceErrorCode.DEEP_LINK_GENERAL_SHOW_UNDEFINED_LOCATION + "]");
                        builder.setNegativeButton(close, null);
                        if (!activity.isFinishing()) {
                            builder.create().show();
                        }
                        return;
                    }
                } catch (NumberFormatException e) {
                    // A missing or non-numeric location likewise shows only the dialog, and no
                    // showResult callback is sent.
                    e.printStackTrace();
                    String errorMessage = "Location is not number : " + locationString;
                    Log.w(TAG, errorMessage);
                    CrashReporter.INSTANCE.reportPlatformLog(errorMessage, TermsOfServiceErrorCode.DEEP_LINK_GENERAL_SHOW_NOT_FOUND_LOCATION);

                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    String title = activity.getString(Utils.getStringId(applicationContext, "nm_tos_unexpected_error"));
                    String close = activity.getString(Utils.getStringId(applicationContext, "nm_tos_confirm"));
                    builder.setMessage(title + " [" + TermsOfServiceErrorCode.DEEP_LINK_GENERAL_SHOW_NOT_FOUND_LOCATION + "]");
                    builder.setNegativeButton(close, null);
                    if (!activity.isFinishing()) {
                        builder.create().show();
                    }
                    return;
                }
                break;
            }

            default:
                // Any unmatched path, such as "/show/" with a trailing slash, ends here. The
                // dialog is the only feedback and no reply deep link is sent.
                Log.w(TAG, "undefined path.");

                String errorMessage = "[DeepLink] Undefined path : " + path;
                CrashReporter.INSTANCE.reportPlatformLog(errorMessage, TermsOfServiceErrorCode.DEEP_LINK_PATH_UNDEFINED);
        
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                String title = activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_tos_unexpected_error"));
                String closeTitle = activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_tos_confirm"));
                builder.setMessage(title + " [" + TermsOfServiceErrorCode.DEEP_LINK_PATH_UNDEFINED + "]");
                builder.setNegativeButton(closeTitle, null);
                if (!activity.isFinishing()) {
                    builder.create().show();
                }
                break;
        }
    }
}
