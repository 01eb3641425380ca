/*
 * Shows a server-driven notice list in a dialog for one of two locations, and ties that display to
 * session events, deep links and messages with a notification kit. A show request comes from
 * show() or a /show deep link. It passes session, login, skip-count, once-a-day and notice-count
 * checks in showNotice, and then requestLastSequence asks the notification kit for service data
 * keys. The reply through onReceived, or a failed send, leads to the two-argument showNotice,
 * which builds the list URL and opens the dialog on the main thread. Dismissing the dialog reports
 * the keys as read, and the read reply clears them. Session callbacks keep a per-player skip count
 * and a cached notice count that later show requests reuse, all held by the single shared
 * instance.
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
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.zalvovan.Result;
import com.zalvovan.UIView;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.core.SessionStatus;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.plugin.IDeepLink;
import com.zalvovan.plugin.ITransfer;
import com.zalvovan.plugin.IUIView;
import com.zalvovan.plugin.Transfer;
import com.zalvovan.uiview.notice.NoticeDataManager;
import com.zalvovan.uiview.notice.NoticeDeepLinkManager;
import com.zalvovan.uiview.notice.NoticeDialog;
import com.zalvovan.uiview.notice.NoticeLog;
import com.zalvovan.uiview.notice.NoticeNetwork;
import com.zalvovan.util.CookieHelper;
import com.zalvovan.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Notice 클래스<br><br>
 *
 * [사용방법]<br>
 * 1. 필요한 경우 {@link com.zalvovan.uiview.NoticeViewConfiguration.Builder} 를 활용하여 configuration 설정 후
 * Notice.setViewConfiguration(configuration) 호출<br><br>
 *
 * 2. 호출하려는 시점에 아래와 같이 호출<br><br>
 *
 * public class TestActivity extends Activity implements UIViewListener {<br>
 *  private Notice notice;<br>
 * <br>
 *  void init() {<br>
 *      notice =  Notice.getInstance();<br>
 *  }<br>
 * <br>
 *  void showNotice() {<br>
 *      notice.show(Notice.INTRO, this);<br>
 *  }<br>
 * <br>
 *  void closeNotice() {<br>
 *      notice.close();<br>
 *  }<br>
 * <br>
 *      {@literal @}Override<br>
 *      public void onOpened() {}<br>
 * <br>
 *      {@literal @}Override<br>
 *      public void onClosed() {}<br>
 * <br>
 *      {@literal @}Override<br>
 *      public void onFailed() {}<br>
 * <br>
 * }<br>
 *
 */
public class Notice implements IUIView, ITransfer, IDeepLink {
    /**
     * Logged when the instance is created, and compared with the stored version in isNewVersion so
     * that a new plug-in version is reported once.
     */
    public static final String VERSION = "1.4.2.4100.1";
    public static final String NOTIFICATION_NAME = "notice";

    private static String TAG = Notice.class.getName();

    /**
     * Location ids passed to show() and to the /show deep link; both start at 0 and take distinct
     * values only after setLocation runs.
     */
    public static int INTRO = 0;
    public static int INGAME = 0;
    /**
     * Offsets added to the starting id that setLocation receives.
     */
    private static final int LOC_NOTICE_INTRO = 0;
    private static final int LOC_NOTICE_INGAME = 1;

    /**
     * Set while a show() request is pending or its dialog is open, and cleared on close, failure
     * or skip; volatile so that writes from callbacks and queued tasks are seen by later calls on
     * other threads.
     */
    private volatile boolean isCalledNotice = false;

    private NoticeViewConfiguration configuration;
    /**
     * Set on the main thread in the two-argument showNotice and cleared by its dismiss listener,
     * so every lifecycle hook null-checks it first.
     */
    private NoticeDialog noticeDialog;
    /**
     * Wrapped listener of the current show() request; the /callback deep link calls its onClosed,
     * and the wrapper clears this field when it closes.
     */
    private UIView.UIViewListener savedListener;
    /**
     * Cached result of the last successful count request: isInit marks totalCount and rtnCode as
     * valid, and onInitializedSession resets the three to false, 0 and -99.
     */
    boolean isInit = false;
    int totalCount;
    int rtnCode;

    /**
     * Callback value from the last /show deep link, returned by getCallback and cleared when that
     * notice closes or on /close.
     */
    private String callbackKit;

    /**
     * Used as the sender, as the serviceCode parameter and as the receiver name that onReceived
     * accepts, compared ignoring case.
     */
    private String KIT_NAME = "notice";

    /**
     * Request codes stamped on the two outgoing messages; a reply is handled only when its
     * requestCode matches the one for its action.
     */
    private final int LAST_SEQUENCE = 20161219;
    private final int READ_NOTIFICATION = 20161220;

    /**
     * Action names shared by the outgoing requests and the replies dispatched in onReceived.
     */
    private final String NOTIFICATION_READ = "notification/read";
    private final String NOTIFICATION_SERVICE_DATA_KEY_DETAILS = "notification/serviceDataKey/details";

    /**
     * Bundle key for the key list, read from the details reply and written into the read request.
     */
    private final String SERVICE_DATA_KEYS = "serviceDataKeys";

    /**
     * Keys from the last details reply; appended to the list URL as newSeqs, sent back as read on
     * dismiss, and dropped once that read succeeds.
     */
    private ArrayList<String> serviceDataKeyList;

    /**
     * Stored by requestLastSequence so the asynchronous reply can show the notice with them; the
     * dismiss listener clears them.
     */
    private UIView.UIViewListener savedUiViewListener;
    private NoticeViewConfiguration savedNoticeViewConfiguration;

    /**
     * Private so the holder's instance is the only one; logs the plug-in version when created.
     */
    private Notice() {
        Log.i(TAG, "[Plug-in Version] Notice : " + VERSION);
    }

    /**
     * 내부적으로 사용하는 함수로 Notice에서 사용하는 위치 Id값을 정한다.<br><br>
     *
     * @param id                    Notice 위치 Id의 시작값<br>
     * @param version               사용되지 않음<br>
     */
    @Override
    public void setLocation(int id, int version) {
        // Maps the starting id onto the two location ids; with id 100, INTRO becomes 100 and
        // INGAME 101. Show requests and deep links compare their location against these values.
        INTRO = id + LOC_NOTICE_INTRO;
        INGAME = id + LOC_NOTICE_INGAME;

        com.zalvovan.Log.i(TAG, "Notice Intro: " + INTRO);
        com.zalvovan.Log.i(TAG, "Notice InGame: " + INGAME);
    }

    /**
     * 지정한 위치 및 사용자 설정으로 Notice를 화면에 노출되도록 한다.<br><br>
     *
     * @param location              Notice 표시 위치<br>
     * @param uiViewListener        표시 및 종료에 따른 콜백 {@link com.zalvovan.UIView.UIViewListener}
     */
    @Override
    public void show(int location, final UIView.UIViewListener uiViewListener) {
        // Builds a default configuration when none was set and keeps it for later calls. This is
        // the entry point that calls showNotice with isSession false, so the duplicate-call check
        // applies.
        if (configuration == null) {
            configuration = new NoticeViewConfiguration.Builder().build();
        }

        showNotice(location, configuration, uiViewListener, false);
    }

    /**
     * Notice 표시에 대해 설정한다.<br><br>
     *
     * @param configuration         Notice 표시 설정 {@link com.zalvovan.uiview.NoticeViewConfiguration} 값 객체<br>
     */
    public static void setViewConfiguration(NoticeViewConfiguration configuration) {
        String logText = "Parameters" + "\nconfiguration : " + configuration;
        com.zalvovan.Log.APICalled("void Notice.setViewConfiguration()", logText);
        com.zalvovan.Log.d(TAG, logText);

        // Writes into the shared instance, so the value also applies to deep-link shows; a null
        // here is replaced by defaults at the next show.
        getInstance().configuration = configuration;
    }

    /**
     * 표시 중인 Notice Dialog를 닫는다.
     */
    @Override
    public void close() {
        // Does nothing when there is no dialog or it is not showing.
        if (noticeDialog != null && noticeDialog.isShowing()) {
            noticeDialog.close();
        }
    }

    /**
     * Activity lifecycle and configuration events are forwarded only to a dialog that is currently
     * showing; onStop, onActivityResult and onRequestPermissionsResult have nothing to do.
     */
    @Override
    public void onResume() {
        if (noticeDialog != null && noticeDialog.isShowing()) {
            noticeDialog.onResume();
        }
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onPause() {
        if (noticeDialog != null && noticeDialog.isShowing()) {
            noticeDialog.onPause();
        }
    }

    /**
     * Unlike the other hooks, this closes the dialog whenever one exists, whether or not it is
     * showing.
     */
    @Override
    public void onDestroy() {
        if (noticeDialog != null) {
            noticeDialog.close();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (noticeDialog != null && noticeDialog.isShowing()) {
            noticeDialog.onConfigurationChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permission, int[] result) {

    }

    /**
     * Reports the plug-in version only on the first session after it changes, because isNewVersion
     * stores VERSION as it detects the change.
     */
    @Override
    public void onCreatedSession() {
        Context context = ActivityManager.getInstance().getApplicationContext();

        if (isNewVersion(context)) {
            NoticeLog.sendNewVersion("Notice", Notice.VERSION, ConfigurationImpl.getInstance().getGameCode());
        }
    }

    /**
     * Drops the cached count so the next show fetches it again; -99 is also the default when a
     * reply has no rtnCode, and the checks treat it as invalid.
     */
    @Override
    public void onInitializedSession() {
        isInit = false;
        totalCount = 0;
        rtnCode = -99;
    }

    /**
     * Counts one more sign-in for this player before fetching, so the INTRO skip threshold in
     * showNotice compares against a count that includes this sign-in. The count reply is cached
     * only when the request succeeds and the JSON parses; otherwise isInit is left unchanged.
     */
    @Override
    public void onSignedSession() {
        Context applicationContext = ActivityManager.getInstance().getApplicationContext();

        SessionImpl sessionImpl = SessionImpl.getInstance();

        long skipCount = NoticeDataManager.getSkipCount(applicationContext, sessionImpl.getPlayerID()) + 1;

        NoticeDataManager.setSkipCount(applicationContext, sessionImpl.getPlayerID(), skipCount);

        requestNoticeCount(new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String data) {
                if (result.isSuccess()) {
                    try {
                        JSONObject json = new JSONObject(data);
                        totalCount = json.optInt("totalCount");
                        rtnCode = json.optInt("rtnCode", -99);
                        isInit = true;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Session codes 3 and 4 push the player's skip count past the threshold so the next INTRO show
     * is not skipped; codes 1 and 2 invalidate the cached count and fetch it again. Other codes
     * are ignored.
     */
    @Override
    public void onUpdatedSession(int sessionCode) {
        if (sessionCode == 4 || sessionCode == 3) {
            String uri = SessionImpl.getInstance().getUrl("skipCount");
            // The threshold comes from the session's skipCount URL value and stays 3 when that
            // value is absent, not a number or negative; "5" gives 5, while "-2" or "x" gives 3.
            int skipConst = 3;

            if (!TextUtils.isEmpty(uri)) {
                try {
                    skipConst = Integer.parseInt(uri);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                if (skipConst < 0) {
                    skipConst = 3;
                }
            }

            // With threshold 3, a stored count of 1 becomes 4 and a count of 7 becomes 8; either
            // way the result is above the value that showNotice checks.
            Context applicationContext = ActivityManager.getInstance().getApplicationContext();
            long skipCount = NoticeDataManager.getSkipCount(applicationContext, SessionImpl.getInstance().getPlayerID());

            // make sure the count passes the skip threshold
            if (skipCount <= skipConst)
                skipCount = skipConst + 1;
            else
                skipCount += 1;

            NoticeDataManager.setSkipCount(applicationContext, SessionImpl.getInstance().getPlayerID(), skipCount);
        }
        else if ((sessionCode == 1) || (sessionCode == 2)) {
            // Cleared before the request, so show calls made while it is in flight fetch their own
            // count instead of using old values.
            isInit = false;

            requestNoticeCount(new HttpAsyncTask.HttpAsyncTaskListener() {
                @Override
                public void onReceive(Result result, String data) {
                    if (result.isSuccess()) {
                        try {
                            JSONObject json = new JSONObject(data);
                            totalCount = json.optInt("totalCount");
                            rtnCode = json.optInt("rtnCode", -99);
                            isInit = true;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Shows an error alert with the code appended in brackets. The dialog is built on the main
     * thread, so a call from another thread re-posts itself there and returns.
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
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
            // String ids are looked up by name; if getString gets an id with no resource it throws
            // Resources.NotFoundException, which is caught, and then no alert appears.
            String unexpectedError = activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_notice_unexpected_error"));
            String confirm = activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_notice_confirm"));

            alertDialog.setMessage(unexpectedError + " [" + code + "]")
                    .setPositiveButton(confirm, null);
            // A finishing activity can no longer host a dialog, so the alert is dropped.
            if (!activity.isFinishing()) {
                alertDialog.create().show();
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles notice deep links by path: /show opens the notice, /close dismisses it and resets
     * the deep-link state, and /callback fires onClosed on the listener of the current show()
     * request. Each rejected input shows an alert with its own error code, and nothing at all
     * happens without a current activity.
     */
    @Override
    public void onDeepLink(Uri uri) {
        com.zalvovan.Log.d(TAG, "onDeepLink: " + uri);
        final Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null) {
            com.zalvovan.Log.w(TAG, "activity is null");
            return;
        }

        if (uri == null) {
            com.zalvovan.Log.w(TAG, "onDeepLink: uri is null");
            showAlertDialog(activity, "-5310100");
            return;
        }

        String path = uri.getPath();
        if (TextUtils.isEmpty(path)) {
            com.zalvovan.Log.w(TAG, "path is null or empty.");
            showAlertDialog(activity, "-5310101");
            return;
        }

        switch (path) {
            case "/show":
                // Any of these may be absent; a missing or non-numeric location makes parseInt
                // throw NumberFormatException, which is handled below as a wrong location.
                final String location = uri.getQueryParameter("location");
                final String callback = uri.getQueryParameter("callback");
                final String close = uri.getQueryParameter("close");
                com.zalvovan.Log.d(TAG, "/show location: " + location + ", callback: " + callback + ", close: " + close);

                try {
                    int loc = Integer.parseInt(location);
                    if (loc != Notice.INTRO && loc != Notice.INGAME) {
                        com.zalvovan.Log.w(TAG, "not defined location.");
                        showAlertDialog(activity, "-5311101");
                        return;
                    }

                    if (TextUtils.isEmpty(SessionImpl.getInstance().getGameToken())) {
                        com.zalvovan.Log.w(TAG, "not authenticated.");
                        showAlertDialog(activity, "-5310001");
                        return;
                    }

                    // Only INTRO checks the notice count, using the cached values when isInit is
                    // set and fetching them otherwise; INGAME opens directly. Unlike showNotice,
                    // this path applies no skip-count, once-a-day or isCalledNotice check.
                    if (loc == Notice.INTRO) {
                        if (isInit) {
                            // Only 0 and -1 are accepted return codes, so the -99 default for a
                            // missing rtnCode fails here; a zero count gives the same alert code.
                            if ((this.rtnCode != 0) && (-1 != this.rtnCode)) {
                                com.zalvovan.Log.w(TAG, "rtnCode is invalid.");
                                showAlertDialog(activity, "-5311103");
                                return;
                            }
                            if (totalCount == 0) {
                                com.zalvovan.Log.w(TAG, "notice count is 0");
                                showAlertDialog(activity, "-5311103");
                                return;
                            }
                            callbackKit = callback;
                            showDeepLink(close, callback);
                        } else {
                            // The fetched values serve only this request and are not written into
                            // the cache fields.
                            requestNoticeCount(new HttpAsyncTask.HttpAsyncTaskListener() {
                                @Override
                                public void onReceive(Result result, String data) {
                                    if (result.isSuccess()) {
                                        int count;
                                        int rtnCode;
                                        try {
                                            JSONObject json = new JSONObject(data);
                                            count = json.optInt("totalCount");
                                            rtnCode = json.optInt("rtnCode", -99);
                                        } catch (JSONException e) {
                                            com.zalvovan.Log.w(TAG, "Json parsing fail");
                                            showAlertDialog(activity, "-5311004");
                                            return;
                                        }

                                        if ((rtnCode != 0) && (-1 != rtnCode)) {
                                            com.zalvovan.Log.w(TAG, "rtnCode is invalid.");
                                            showAlertDialog(activity, "-5311103");
                                            return;
                                        }
                                        if (count == 0) {
                                            com.zalvovan.Log.w(TAG, "notice count is 0");
                                            showAlertDialog(activity, "-5311103");
                                            return;
                                        }
                                        callbackKit = callback;
                                        showDeepLink(close, callback);
                                    } else {
                                        com.zalvovan.Log.w(TAG, "Fail to get notice data.");
                                        showAlertDialog(activity, "-5311102");
                                    }
                                }
                            });
                        }
                    } else {
                        callbackKit = callback;
                        showDeepLink(close, callback);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    com.zalvovan.Log.w(TAG, "wrong location.");
                    showAlertDialog(activity, "-5311101");
                }
                break;

            // Clears the pending flag as well as the callback, so a later show() is no longer
            // rejected as a duplicate.
            case "/close":
                if (noticeDialog != null) {
                    noticeDialog.dismiss();
                }

                isCalledNotice = false;
                callbackKit = null;
                break;

            // Reaches only a listener set by a show() request, because shows opened through deep
            // links never assign savedListener.
            case "/callback":
                if (savedListener != null) {
                    savedListener.onClosed();
                }
                break;

            default:
                com.zalvovan.Log.w(TAG, "undefined path.");
                showAlertDialog(activity, "-5310102");
        }

    }

    /**
     * Starts the close deep link first when one is given, then requests the notice with a listener
     * that turns closing into the callback deep link and a reward into the rewarded deep link.
     * Closing also clears isCalledNotice and callbackKit, as /close does.
     */
    public void showDeepLink(String close, final String callback) {
        if (!TextUtils.isEmpty(close)) {
            com.zalvovan.Log.d(TAG, "start close deeplink.");
            NoticeDeepLinkManager.startDeepLink(NoticeDeepLinkManager.getCloseUri(close));
        }

        if (configuration == null) {
            configuration = new NoticeViewConfiguration.Builder().build();
        }

        requestLastSequence(configuration, new UIView.UIViewListener() {
            @Override
            public void onOpened() {
                com.zalvovan.Log.d(TAG, "onDeepLink Notice Opened");
            }

            @Override
            public void onClosed() {
                com.zalvovan.Log.d(TAG, "onDeepLink Notice Closed");

                if (!TextUtils.isEmpty(callback)) {
                    com.zalvovan.Log.d(TAG, "start callback deeplink.");
                    NoticeDeepLinkManager.startDeepLink(NoticeDeepLinkManager.getCallbackUri(callback));
                }

                isCalledNotice = false;
                callbackKit = null;
            }

            @Override
            public void onFailed() {
                com.zalvovan.Log.d(TAG, "onDeepLink Notice Failed");
            }

            @Override
            public void onRewarded() {
                com.zalvovan.Log.d(TAG, "onDeepLink Notice Rewarded");
                NoticeDeepLinkManager.startDeepLink(NoticeDeepLinkManager.getRewardedUri());
            }
        });
    }

    /**
     * Callback value of the deep-link show in progress, or null when none is pending.
     */
    public String getCallback() {
        return callbackKit;
    }

    /**
     * Lets outside code set or clear the flag that makes show() reject a second call.
     */
    public void setIsCalledNotice(boolean isCalledNotice) {
        this.isCalledNotice = isCalledNotice;
    }

    /**
     * Returns true only on the first call after the stored version differs from VERSION, because
     * it writes VERSION back before returning; calls after that return false.
     */
    boolean isNewVersion(Context context) {
        String savedVersion = NoticeDataManager.getVersion(context);

        if (!savedVersion.equals(VERSION)) {
            NoticeDataManager.setVersion(context, VERSION);
            return true;
        }

        return false;
    }

    /**
     * Runs the checks for one show request and, if they pass, hands off to requestLastSequence.
     * isSession is true only for the retry queued while the session initializes. That retry skips
     * the duplicate-call check because the first attempt already set isCalledNotice, and it fails
     * if the session is still before INITIALIZED. Except for the queued waits, each exit that does
     * not open the notice reports onFailed or onClosed and clears isCalledNotice.
     */
    private void showNotice(final int noticeLocation, final NoticeViewConfiguration configuration, final UIView.UIViewListener uiViewListener, final boolean isSession) {
        final SessionImpl sessionImpl = SessionImpl.getInstance();
        SessionStatus status = sessionImpl.getStatus();
        final Activity activity = ActivityManager.getInstance().getActivity();

        // Its onClosed clears savedListener, callbackKit and the pending flag before telling the
        // caller, so the caller can start a new show from inside its own onClosed.
        final UIView.UIViewListener listener = new UIView.UIViewListener() {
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
                isCalledNotice = false;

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

        // A negative compare result means the status is still before INITIALIZED when the queued
        // retry runs; the failure is delivered on the UI thread.
        if (isSession && status.compare(SessionStatus.INITIALIZED) < 0) {
            com.zalvovan.Log.e(TAG, "Fail to get zalvovanS constants");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (uiViewListener != null) {
                        uiViewListener.onFailed();
                    }
                }
            });
            isCalledNotice = false;
            return;
        }

        if (!isSession && isCalledNotice) {
            com.zalvovan.Log.e(TAG, "Already API called : showNotice");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (uiViewListener != null) {
                        uiViewListener.onFailed();
                    }
                }
            });
            isCalledNotice = false;
            return;
        }

        // Set before the waits below so that another show() made during initialization is rejected
        // as a duplicate.
        isCalledNotice = true;
        if (SessionStatus.NONE == status) {
            // 초기화되지 않은 상태일 경우 생성해준다.
            com.zalvovan.Log.d(TAG, "session not initialized. waiting...");
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    showNotice(noticeLocation, configuration, uiViewListener, true);
                }
            };
            // The retry is queued before initialize() is called, so the task is already in the
            // queue when initialization starts.
            sessionImpl.getQueue().add(task);

            sessionImpl.initialize();
            return;
        }

        // 초기화 진행중 일경우 기다려준다.
        if (SessionStatus.INITIALIZING == status) {
            com.zalvovan.Log.d(TAG, "session initialing.. waiting...");
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    showNotice(noticeLocation, configuration, uiViewListener, true);
                }
            };
            sessionImpl.getQueue().add(task);
            return;
        }

        // Without a game token the request fails at once, with onFailed called on the current
        // thread rather than through runOnUiThread.
        if (TextUtils.isEmpty(SessionImpl.getInstance().getGameToken())) {
            com.zalvovan.Log.w(TAG, "not authenticated.");
            if (uiViewListener != null) {
                uiViewListener.onFailed();
            }
            isCalledNotice = false;
            return;
        }

        // Only INTRO is subject to the skip count, the once-a-day record and the notice count; any
        // other location goes straight to requestLastSequence.
        if (noticeLocation == Notice.INTRO) {
            String uri = SessionImpl.getInstance().getUrl("skipCount");
            int skipConst = 3;

            if (!TextUtils.isEmpty(uri)) {
                try {
                    skipConst = Integer.parseInt(uri);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                if (skipConst < 0) {
                    skipConst = 3;
                }
            }

            // Skips while the player's stored count is at or below the threshold: with threshold
            // 3, counts 1 to 3 close at once and 4 shows. A skip reports onClosed, not onFailed.
            long skipCount = NoticeDataManager.getSkipCount(ActivityManager.getInstance().getApplicationContext(), SessionImpl.getInstance().getPlayerID());
            if (skipCount <= skipConst) {
                com.zalvovan.Log.i(TAG, "skipped Notice. ("+skipCount+")");
                if (uiViewListener != null) {
                    uiViewListener.onClosed();
                }
                isCalledNotice = false;
                return;
            }

            // The last shown day is stored per notice URL and compared with today's date as
            // yyyyMMdd in the default locale; a match closes without showing.
            String noticeUrl = sessionImpl.getUrl("noticeUrl");
            String lastShow = NoticeDataManager.loadTransactions(activity.getApplicationContext(), noticeUrl);
            String today = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());

            if (lastShow.equals(today)) {
                com.zalvovan.Log.i(TAG, "Not Show Today");
                if (uiViewListener != null) {
                    uiViewListener.onClosed();
                }
                isCalledNotice = false;
                return;
            }

            // With a valid cache, an rtnCode other than 0 or -1 fails, a zero count closes, and
            // otherwise the wrapper becomes savedListener before the request.
            if (isInit) {
                if ((this.rtnCode != 0) && (-1 != this.rtnCode)) {
                    if (uiViewListener != null) {
                        uiViewListener.onFailed();
                    }
                    isCalledNotice = false;
                    return;
                }
                if (totalCount == 0) {
                    if (uiViewListener != null) {
                        uiViewListener.onClosed();
                    }
                    isCalledNotice = false;
                    return;
                }
                savedListener = listener;
                requestLastSequence(configuration, listener);
            } else {
                // Without a cache the count is fetched for this request only and not stored; a
                // failed request, bad JSON or an invalid rtnCode reports onFailed, and a zero
                // count reports onClosed.
                requestNoticeCount(new HttpAsyncTask.HttpAsyncTaskListener() {
                    @Override
                    public void onReceive(Result result, String data) {
                        if (result.isSuccess()) {
                            try {
                                JSONObject json = new JSONObject(data);
                                int count = json.optInt("totalCount");

                                int rtnCode = json.optInt("rtnCode", -99);

                                if ((rtnCode != 0) && (-1 != rtnCode)) {
                                    if (uiViewListener != null) {
                                        uiViewListener.onFailed();
                                    }
                                    isCalledNotice = false;
                                    return;
                                }
                                if (count == 0) {
                                    if (uiViewListener != null) {
                                        uiViewListener.onClosed();
                                    }
                                    isCalledNotice = false;
                                    return;
                                }
                                savedListener = listener;
                                requestLastSequence(configuration, listener);

                            } catch (JSONException e) {
                                e.printStackTrace();
                                if (uiViewListener != null) {
                                    uiViewListener.onFailed();
                                }
                                isCalledNotice = false;
                            }
                        } else {
                            com.zalvovan.Log.w(TAG, "Fail to get notice count : " + result.getMessage());
                            if (uiViewListener != null) {
                                uiViewListener.onFailed();
                            }
                            isCalledNotice = false;
                        }
                    }
                });
            }
        } else {
            savedListener = listener;
            requestLastSequence(configuration, listener);
        }
    }

    /**
     * Appends the service data keys as a newSeqs query, joining non-empty keys with commas. An
     * empty URL, a URL without a host or an empty key list returns the URL unchanged. For example,
     * keys a, an empty string and b add ?newSeqs=a,b; if every key is empty, the URL ends in
     * ?newSeqs= with no value.
     */
    private String setNewSequences(String url){

        if (TextUtils.isEmpty(url)) {
            return url;
        }

        String host = Uri.parse(url).getHost();
        if (TextUtils.isEmpty(host)) {
            return url;
        }

        if (serviceDataKeyList == null || serviceDataKeyList.size() == 0) {
            return url;
        }

        boolean _flag = false;
        StringBuilder newSequences = new StringBuilder();
        newSequences.append(url);
        newSequences.append("?newSeqs=");
        for (String id : serviceDataKeyList) {
            if (!TextUtils.isEmpty(id)) {
                if (_flag) {
                    newSequences.append(",");
                }
                newSequences.append(id);
                _flag = true;
            }
        }
        url = newSequences.toString();
        return url;
    }

    /**
     * Opens the dialog for the current game's notice list. The URL is noticeUrl, then the game
     * code, then /list, plus any newSeqs query. The dialog is created and shown in a task posted
     * to the main thread, since it works with views.
     */
    private void showNotice(final NoticeViewConfiguration configuration, final UIView.UIViewListener uiViewListener) {
        final SessionImpl sessionImpl = SessionImpl.getInstance();

        final Activity activity = ActivityManager.getInstance().getActivity();
        String noticeUrl = sessionImpl.getUrl("noticeUrl");
        final String url = setNewSequences(noticeUrl + "/" + com.zalvovan.Configuration.getGameCode() + "/list");
        com.zalvovan.Log.v(TAG, "url :" + url);

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                int noticeTheme;

                // From Lollipop on the dialog uses the Material theme without an action bar, and
                // before that the translucent no-title theme.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    noticeTheme = android.R.style.Theme_Material_NoActionBar;
                } else {
                    noticeTheme = android.R.style.Theme_Translucent_NoTitleBar;
                }

                String gameInfoUrl = sessionImpl.getUrl("gameInfoUrl");

                noticeDialog = new NoticeDialog(activity, noticeTheme, url, gameInfoUrl, configuration, uiViewListener);

                Map<String, String> cookieForPromotionView = SessionImpl.getInstance().getCookieForPromotionView();
                CookieHelper.setZalvovanCookies(activity, cookieForPromotionView);

                Map<String, String> commonMap = SessionImpl.getInstance().getCommonCookies();
                CookieHelper.setZalvovanCookies(activity, commonMap);

                // On dismiss the shown keys are reported as read, and the saved configuration and
                // listener are dropped when a listener was given. noticeDialog is also cleared so
                // the lifecycle hooks stop forwarding.
                noticeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        requestReadNotification();

                        if (uiViewListener != null) {
                            savedUiViewListener = null;
                            savedNoticeViewConfiguration = null;
                        }
                        noticeDialog = null;
                    }
                });

                if (!activity.isFinishing()) {
                    // The window is non-focusable only during show() and becomes focusable again
                    // right after; this common Android sequence keeps the dialog's window from
                    // taking focus while it appears, which can otherwise reset the activity's
                    // system UI flags such as immersive mode.
                    noticeDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    noticeDialog.show();
                    noticeDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

                    if (uiViewListener != null) {
                        uiViewListener.onOpened();
                    }

                } else {
                    // When the activity is finishing, the dialog is never shown; onFailed is
                    // reported and noticeDialog is cleared, both only when a listener exists.
                    if (uiViewListener != null) {
                        uiViewListener.onFailed();
                        noticeDialog = null;
                    }
                }
            }
        });
    }

    /**
     * Requests the notice count for this game and market; callers read totalCount and rtnCode from
     * the JSON reply.
     */
    private void requestNoticeCount(HttpAsyncTask.HttpAsyncTaskListener listener) {
        String url = SessionImpl.getInstance().getUrl("webviewUrl");

        NoticeNetwork.getNoticeCount(url, com.zalvovan.Configuration.getGameCode(), com.zalvovan.Configuration.getMarket(), listener);
    }

    /**
     * Holder idiom: the JVM creates the instance once, on the first getInstance call that touches
     * NoticeHolder, with class initialization making this thread-safe.
     */
    private static class NoticeHolder {
        static final Notice instance = new Notice();
    }

    public static Notice getInstance() {
        return NoticeHolder.instance;
    }

    @Override
    public String getKitName() {
        return KIT_NAME;
    }

    /**
     * Checks an incoming kit message for a non-null message, a sender, a receiver equal to the kit
     * name ignoring case, and an action, then dispatches by action. Invalid or unknown messages
     * are only logged.
     */
    @Override
    public void onReceived(Transfer.TransferMessage message) {
        com.zalvovan.Log.v(TAG, "onReceived : " + message);

        if (message == null) {
            com.zalvovan.Log.e(TAG, "message is null");
            return;
        }

        if (TextUtils.isEmpty(message.sender)) {
            com.zalvovan.Log.e(TAG, "sender is null or empty");
            return;
        }

        String receiver = message.receiver;
        if (TextUtils.isEmpty(receiver)) {
            com.zalvovan.Log.e(TAG, "receiver is null or empty");
            return;
        }

        if (!receiver.equalsIgnoreCase(KIT_NAME)) {
            com.zalvovan.Log.e(TAG, "receiver is not " + KIT_NAME);
            return;
        }

        if (TextUtils.isEmpty(message.action)) {
            com.zalvovan.Log.e(TAG, "action is null or empty");
            return;
        }

        switch (message. action) {
            case NOTIFICATION_READ:
                com.zalvovan.Log.v(TAG, "notification/read");
                parseNewNotificationRead(message);
                break;
            case NOTIFICATION_SERVICE_DATA_KEY_DETAILS:
                com.zalvovan.Log.v(TAG, "notification/serviceDataKey/details");
                parseNotificationServiceDataKeyDetails(message);
                break;
            default:
                com.zalvovan.Log.e(TAG, "not impl");
        }
    }

    /**
     * Reply to requestLastSequence: only a matching request code, result 0 and a data bundle lead
     * on. Then the keys are stored, possibly as null if the bundle lacks them, and the notice is
     * shown with the saved configuration and listener. If any check fails, the notice is not shown
     * from here and no listener is called.
     */
    private void parseNotificationServiceDataKeyDetails(Transfer.TransferMessage message) {
        if (message == null) {
            com.zalvovan.Log.e(TAG, "message is null");
            return;
        }

        if (LAST_SEQUENCE != message.requestCode) {
            com.zalvovan.Log.e(TAG, "requestCode not match");
            return;
        }

        if (0 != message.resultCode) {
            com.zalvovan.Log.e(TAG, "result is not success " + message.resultCode);
            return;
        }

        Bundle extraData = message.resultData;
        if (extraData == null) {
            com.zalvovan.Log.e(TAG, "extraData is null");
            return;
        }

        serviceDataKeyList = extraData.getStringArrayList(SERVICE_DATA_KEYS);
        com.zalvovan.Log.d(TAG, "serviceDataKeyList : " + serviceDataKeyList);

        showNotice(savedNoticeViewConfiguration, savedUiViewListener);
    }

    /**
     * Reply to requestReadNotification: on result 0 the keys are dropped, so the next list URL has
     * no newSeqs and the next dismiss sends no read request.
     */
    private void parseNewNotificationRead(Transfer.TransferMessage message) {
        if (message == null) {
            com.zalvovan.Log.e(TAG, "message is null");
            return;
        }

        if (READ_NOTIFICATION != message.requestCode) {
            com.zalvovan.Log.e(TAG, "requestCode not match");
            return;
        }

        if (0 != message.resultCode) {
            com.zalvovan.Log.e(TAG, "result is not success " + message.resultCode);
            return;
        }

        serviceDataKeyList = null;
        com.zalvovan.Log.d(TAG, "success read");
    }

    /**
     * Saves the configuration and listener for the asynchronous reply, then asks the notification
     * kit for this service's data keys. A non-zero send result shows the notice at once without
     * keys; results 1 to 3 are also logged as a missing kit.
     */
    private void requestLastSequence(NoticeViewConfiguration configuration, UIView.UIViewListener uiViewListener) {
        savedNoticeViewConfiguration = configuration;
        savedUiViewListener = uiViewListener;

        Transfer.TransferMessage transferMessage = new Transfer.TransferMessage();
        transferMessage.sender = KIT_NAME;
        transferMessage.receiver = "notification";
        transferMessage.action = NOTIFICATION_SERVICE_DATA_KEY_DETAILS;
        transferMessage.requestCode = LAST_SEQUENCE;
        Bundle data = new Bundle();
        data.putString("serviceCode", KIT_NAME);
        transferMessage.requestParams = data;
        int result = Transfer.send(transferMessage);
        // on success the notice is shown once the notification kit answers
        if (0 != result) {
            switch (result) {
                case 1:
                case 2:
                case 3:
                    com.zalvovan.Log.w(TAG, "notificationKit not exist");
                    break;
            }
            showNotice(configuration, uiViewListener);
        }
    }

    /**
     * Sends the current keys as read to the notification kit only when there are any; they stay in
     * place until parseNewNotificationRead sees a successful reply.
     */
    private void requestReadNotification() {
        if (serviceDataKeyList == null || serviceDataKeyList.size() == 0) {
            com.zalvovan.Log.v(TAG, "serviceDataKeyList is null or empty");
            return;
        }

        Transfer.TransferMessage transferMessage = new Transfer.TransferMessage();
        transferMessage.sender = KIT_NAME;
        transferMessage.receiver = "notification";
        transferMessage.action = NOTIFICATION_READ;
        transferMessage.requestCode = READ_NOTIFICATION;
        Bundle data = new Bundle();
        data.putString("serviceCode", KIT_NAME);
        data.putStringArrayList(SERVICE_DATA_KEYS, serviceDataKeyList);
        transferMessage.requestParams = data;
        Transfer.send(transferMessage);
    }
}
