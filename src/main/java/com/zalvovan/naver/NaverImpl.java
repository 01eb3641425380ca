/*
 * Connects the Naver OAuth login SDK to the platform's IChannel contract as a single lazily
 * created instance. initialize() must run before any sign-in: it reads the client id and secret
 * from string resources, initializes the SDK, and builds the login handlers on the UI thread.
 * Interactive sign-in parks its callback in a field, opens the SDK login activity, and then
 * fetches the profile to get the Naver ID before storing id and token through ChannelDataManager.
 * Auto sign-in refreshes the stored token on a background thread. The token fields are shared by
 * the handlers, sign-out and profile requests, which run on different threads.
 */
package com.zalvovan.naver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zalvovan.Configuration;
import com.zalvovan.Log;
import com.zalvovan.Naver;
import com.zalvovan.Result;
import com.zalvovan.Session;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ChannelManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.network.ChannelNetwork;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.plugin.IChannel;
import com.zalvovan.storage.ChannelDataManager;
import com.zalvovan.util.ThreadPoolManager;
import com.zalvovan.util.Utils;
import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.OAuthLoginDefine;
import com.nhn.android.naverlogin.OAuthLoginHandler;
import com.nhn.android.naverlogin.data.OAuthErrorCode;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NaverImpl implements IChannel {

    private static final String TAG = NaverImpl.class.getName();

    /**
     * isNewVersion compares this against the stored version, and any difference sends a single
     * new-version log.
     */
    private static final String VERSION = "1.0.1.4004";

    /**
     * Fully qualified SDK class name, looked up through Utils.containsClass before configuration
     * checks, sign-in, auto sign-in and sign-out go ahead.
     */
    private static final String PACKAGE_NAME = "com.nhn.android.naverlogin.OAuthLogin";

    /**
     * These are names of string resources, not the credentials themselves; they are resolved at
     * run time through Utils.getResourceId.
     */
    private static final String KEY_CLIENT_ID     = "naverClientId";
    private static final String KEY_CLIENT_SECRET = "naverClientSecret";
    private static final String KEY_CALLBACK_URL  = "naverCallbackURL";

    /**
     * Token state written by both handlers, by auto sign-in's background thread, by
     * refreshAccessToken and by sign-out; requestMyProfile refuses to run while accessToken is
     * null.
     */
    private String accessToken;
    private String refreshToken;
    private long expiresAt;

    /**
     * The pending interactive sign-in callback; the login handler calls it once and then clears
     * it, so a later handler run with nothing pending does nothing.
     */
    private SignInCallback     loginCallback;
    /**
     * Set by autoSignIn only after its SDK and activity checks pass; the auto-login handler
     * reports through it.
     */
    private AutoSignInCallback autoSignInCallback;

    private OAuthLogin       oAuthLoginInstance;
    private OAuthLoginHandler loginHandler;
    private OAuthLoginHandler autoLoginHandler;

    public  boolean isInstalledNaver;

    @Override
    public void print() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public String getCode() {
        // Passed as the channel code argument of ChannelNetwork.setChannel.
        return "7";
    }

    @Override
    public String getIdKey() {
        return "naverKey";
    }

    @Override
    public String getName() {
        return "Naver";
    }

    @Override
    public boolean checkConfiguration() {

        // Checks run in a fixed order and stop at the first failure: activity, SDK class, client
        // id, client secret.
        final Activity activity = ActivityManager.getInstance().getActivity();

        if (activity == null) {

            Log.w(TAG, "checkConfiguration failed Naver channel : activity is null");

            return false;
        }

        if (Utils.containsClass(PACKAGE_NAME) == false) {
            Log.w(TAG, "Not found Naver SDK");
            return false;
        }

        // A resource id of 0 counts as not declared; a declared string that is empty also fails
        // the next check.
        int resId = Utils.getResourceId(activity, "string", KEY_CLIENT_ID);

        // Check value from res/string.xml
        if (resId == 0) {
            Log.w(TAG, "Check " + KEY_CLIENT_ID + " on your \'res/string\'");
            return false;
        }

        String config = activity.getResources().getString(resId);
        if (TextUtils.isEmpty(config)) {
            Log.w(TAG, "Check " + KEY_CLIENT_ID + " on your \'res/string\'");
            return false;
        }

        resId = Utils.getResourceId(activity, "string", KEY_CLIENT_SECRET);

        // Check value from res/string.xml
        if (resId == 0) {
            Log.w(TAG, "Check " + KEY_CLIENT_SECRET + " on your \'res/string\'");
            return false;
        }

        config = activity.getResources().getString(resId);
        if (TextUtils.isEmpty(config)) {
            Log.w(TAG, "Check " + KEY_CLIENT_SECRET + " on your \'res/string\'");
            return false;
        }

        return true;
    }

    @Override
    public void initialize() {

        Activity activity = ActivityManager.getInstance().getActivity();

        if (activity == null) {
            Log.w(TAG, "Cannot initialize Naver channel : activity is null");
            return;
        }

        // Expects checkConfiguration to have passed, because the resource ids below are used
        // without the zero check made there.
        oAuthLoginInstance = OAuthLogin.getInstance();

        int resId = Utils.getResourceId(activity, "string", KEY_CLIENT_ID);
        String OAUTH_CLIENT_ID = activity.getResources().getString(resId);

        resId = Utils.getResourceId(activity, "string", KEY_CLIENT_SECRET);
        String OAUTH_CLIENT_SECRET = activity.getResources().getString(resId);

        // The application's display name is handed to the SDK as the client name.
        String OAUTH_CLIENT_NAME = Utils.getApplicationName(activity);

        oAuthLoginInstance.init(activity,
                               OAUTH_CLIENT_ID,
                               OAUTH_CLIENT_SECRET,
                               OAUTH_CLIENT_NAME);

        // The handlers exist only after this posted runnable has run on the UI thread, so sign-in
        // started before then finds loginHandler still unset.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                setLoginHandler();
                setAutoLoginHandler();
            }
        });
    }

    @Override
    public boolean provideOption() {
        return true;
    }

    @Override
    public boolean provideCancelOption() {
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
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

    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {

    }

    @Override
    public void signIn(final Session.ConnectToChannelListener connectToChannelListener) {
        final Activity activity = ActivityManager.getInstance().getActivity();

        // isNewVersion also saves the new version, so the log is sent once per version change; it
        // is not consulted when there is no activity.
        if (activity != null && isNewVersion(ActivityManager.getInstance().getApplicationContext())) {
            NaverLog.sendNewVersion(getName(), VERSION, ConfigurationImpl.getInstance().getGameCode());
        }

        // The private signIn reports a null activity through this callback with code 196610, so no
        // separate check is needed here.
        signIn(activity,
                new SignInCallback() {
                    @Override
                    public void onSignIn(Result result, String id, String token) {
                        if (true == result.isSuccess()) {
                            ChannelDataManager.setConnectedChannelID(activity, getName(), id);
                            ChannelDataManager.setChannelToken(activity, getName(), token);
                            // On success the id and token are saved first, and then ChannelManager
                            // resolves the player and answers the listener; on failure the
                            // listener gets an empty list directly.
                            ChannelManager.getInstance().requestPlayerInfoByChannelID(getName(), id, connectToChannelListener);
                        } else {
                            connectToChannelListener.onConnect(result, new ArrayList<>());
                        }
                    }
                });
    }

    @Override
    public void autoSignIn(final Session.ChannelSignInListener channelSignInListener) {
        final Activity activity = ActivityManager.getInstance().getActivity();

        if (activity != null && isNewVersion(ActivityManager.getInstance().getApplicationContext())) {
            NaverLog.sendNewVersion(getName(), VERSION, ConfigurationImpl.getInstance().getGameCode());
        }

        autoSignIn(activity,
                new AutoSignInCallback() {
                    @Override
                    public void onSignIn(Result result) {
                        if (true == result.isSuccess()) {
                            Log.d(TAG, "Naver, autoSignIn is succeed.");
                        } else {
                            Log.d(TAG, "Naver, auto signIn is failed.");
                        }

                        // The result is forwarded together with the channel name whether it
                        // succeeded or failed.
                        channelSignInListener.onChannelSignIn(result, getName());
                    }
                }
        );
    }

    @Override
    public void signOut(final Session.DisconnectFromChannelListener disconnectFromChannelListener) {
        final Activity activity = ActivityManager.getInstance().getActivity();

        signOut(activity,
                new SignOutCallback() {
                    @Override
                    public void onSignOut(Result result) {

                        if (result.isSuccess() == true) {
                            Log.d(TAG, "Naver logout success");

                            // The saved id and token are cleared only after a successful logout;
                            // on failure they are kept for a later attempt.
                            ChannelDataManager.setConnectedChannelID(activity, getName(), null);
                            ChannelDataManager.setChannelToken(activity, getName(), null);
                        }

                        // The listener is optional here, unlike in signIn.
                        if (disconnectFromChannelListener != null)
                            disconnectFromChannelListener.onDisconnect(result);
                    }
                });
    }

    /**
     * Sends the stored channel token and device details to the auth server through ChannelNetwork
     * and converts its JSON reply into a Result for the listener.
     */
    @Override
    public void setChannel(String url, String channelID, String channelName, final Session.ConnectToChannelListener connectToChannelListener) {
        Context context = ActivityManager.getInstance().getApplicationContext();

        String channelAccessToken = ChannelDataManager.getChannelToken(context, getName());

        Map<String, String> fields = new HashMap<String, String>();
        fields.put("channelAccessToken", channelAccessToken);

        HttpAsyncTask.HttpAsyncTaskListener listener = new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String data) {
                // A transport failure passes its own result through unchanged; only a successful
                // response is parsed as JSON.
                if (result.isSuccess()) {
                    try {
                        JSONObject json = new JSONObject(data);

                        int resultCode    = json.getInt("resultCode");
                        String resultMsg  = json.getString("resultMessage");
                        // All three keys are read before resultCode is checked, so a reply that
                        // lacks errorCode still raises JSONException and yields code 196613.
                        int errorCode     = json.getInt("errorCode");

                        if (HttpURLConnection.HTTP_OK == resultCode) {
                            result = new Result(0, "Success");
                        } else {
                            String errorMsg = "Zalvovan Auth Server errorCode : " + errorCode + ", " +
                                              "resultCode : " + resultCode + ", " +
                                              "resultMessage : " + resultMsg;

                            // For example, resultCode 401 with errorCode 5 yields code 65538 and a
                            // message that quotes all three values.
                            result = new Result(65538, errorMsg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        result = new Result(196613, e.getMessage());
                    }
                }

                // The player list is always empty on this path.
                connectToChannelListener.onConnect(result, new ArrayList<>());
            }
        };

        String authUrl       = SessionImpl.getInstance().getUrl("authUrl");
        String gameCode      = Configuration.getGameCode();
        String deviceKey     = SessionImpl.getInstance().getDeviceKey();
        String androidID     = Utils.getAndroidID(context);

        ChannelNetwork.setChannel(fields,
                                  authUrl,
                                  getCode(),
                                  channelName,
                                  gameCode,
                                  url,
                                  deviceKey,
                                  channelID,
                                  androidID,
                                  listener);
    }

    private NaverImpl() {
        // Logs through android.util.Log directly, not the plugin's Log wrapper.
        android.util.Log.i(TAG, "[Plug-in Version] Naver : " + VERSION);
    }

    public static NaverImpl getInstance() {
        return NaverImplHolder.instance;
    }

    /**
     * Holder-class idiom: the instance is built when getInstance first touches this class, and
     * class initialization runs only once.
     */
    private static class NaverImplHolder {
        static final NaverImpl instance = new NaverImpl();
    }

    private void setLoginHandler() {

        // Runs when the SDK login activity finishes and turns its boolean outcome into a
        // SignInCallback call.
        loginHandler = new OAuthLoginHandler() {

            @Override
            public void run(boolean success) {

                final Activity activity = ActivityManager.getInstance().getActivity();

                if (true == success) {
                    // The token values are copied from the SDK so that requestMyProfile, which
                    // reads accessToken, can run next.
                    accessToken = oAuthLoginInstance.getAccessToken(activity);
                    refreshToken = oAuthLoginInstance.getRefreshToken(activity);
                    expiresAt = oAuthLoginInstance.getExpiresAt(activity);

                    Log.d(TAG, "expiresAt: " + expiresAt);

                    // fetch the profile to obtain the Naver ID for this access token
                    requestMyProfile(new Naver.RequestMyProfileListener() {

                        @Override
                        public void onReceived(Result result, Naver.NaverProfile profile) {

                            // The callback is checked again because it may have been cleared after
                            // the profile request was started.
                            if (loginCallback == null)
                                return;

                            if (true == result.isSuccess()) {
                                // The Naver ID comes from the profile, and the token is the access
                                // token captured when login finished.
                                loginCallback.onSignIn(result, profile.getNaverID(), accessToken);
                            } else {
                                loginCallback.onSignIn(result, null, null);
                            }

                            loginCallback = null;
                        }

                    });
                } else {
                    OAuthErrorCode errCode = oAuthLoginInstance.getLastErrorCode(activity);
                    Log.e(TAG, "Fail to signIn : " + errCode);

                    if (loginCallback == null)
                        return;

                    Result result;

                    // A user cancel is reported as 131073 so callers can tell it apart from the
                    // general failure code 65538.
                    if (OAuthErrorCode.CLIENT_USER_CANCEL.equals(errCode)) {
                        result = new Result(131073, "Try naver login, but user canceled.");
                    } else {
                        result = new Result(65538, "Naver signin fail.");
                    }

                    loginCallback.onSignIn(result, null, null);
                    loginCallback = null;
                }
            }
        };
    }

    private void setAutoLoginHandler() {

        // Same token copy as the auto sign-in thread, including saving the access token through
        // ChannelDataManager, but it does not clear autoSignInCallback afterwards.
        autoLoginHandler = new OAuthLoginHandler() {

            @Override
            public void run(boolean success) {

                final Activity activity = ActivityManager.getInstance().getActivity();

                Log.v(TAG, "autoSignInHandler. run. isSuccess : " + success);

                if (true == success) {
                    accessToken = oAuthLoginInstance.getAccessToken(activity);
                    refreshToken = oAuthLoginInstance.getRefreshToken(activity);
                    expiresAt = oAuthLoginInstance.getExpiresAt(activity);

                    ChannelDataManager.setChannelToken(activity, getName(), accessToken);

                    if (autoSignInCallback != null) {
                        Result result = new Result(0, "Success");
                        autoSignInCallback.onSignIn(result);
                    }
                } else { // 로그인 실패
                    if (autoSignInCallback != null) {
                        Result result = new Result(65538, "Naver autoSignInHandler return isSuccess false");
                        autoSignInCallback.onSignIn(result);
                    }
                }
            }
        };
    }

    private void signIn(final Activity activity, SignInCallback callback) {

        if (callback == null)
            return;

        // The callback is stored before the checks, and every early exit reports through it.
        loginCallback = callback;

        if (Utils.containsClass(PACKAGE_NAME) == false) {
            Result result = new Result(196611, "Naver SDK is not included.");
            loginCallback.onSignIn(result, null, null);
            return;
        }

        // The configured timeout in seconds is converted to milliseconds, e.g. 30 becomes 30000,
        // and is reapplied on every attempt so configuration changes take effect.
        OAuthLoginDefine.TIMEOUT = ConfigurationImpl.getInstance().getHttpTimeOutSec() * 1000;

        if (activity == null) {
            Result result = new Result(196610, "Check your parameter on 'activity'");
            loginCallback.onSignIn(result, null, null);
            return;
        }

        if (oAuthLoginInstance == null) {
            Result result = new Result(65538, "Naver SDK is not initialized");
            loginCallback.onSignIn(result, null, null);
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The SDK login activity is started on the UI thread, and loginHandler receives
                // the outcome.
                oAuthLoginInstance.startOauthLoginActivity(activity, loginHandler);
            }
        });
    }

    /**
     * Refreshes the access token silently from the SDK's stored refresh token, without any UI.
     */
    private void autoSignIn(final Activity activity, final AutoSignInCallback autoSignInCallback) {
        Log.v(TAG, "autoSignIn");

        if (Utils.containsClass(PACKAGE_NAME) == false) {
            Log.w(TAG, "Naver SDK is not included.");

            if (autoSignInCallback != null) {
                Result result = new Result(196611, "Naver SDK is not included.");
                autoSignInCallback.onSignIn(result);
            }

            return;
        }

        OAuthLoginDefine.TIMEOUT = ConfigurationImpl.getInstance().getHttpTimeOutSec() * 1000;

        Log.v(TAG, "autoSignIn. activity : " + activity);

        if (activity == null) {
            Log.e(TAG, "Check your parameter on \'activity\'");

            if (autoSignInCallback != null) {
                Result result = new Result(196610, "Check your parameter on \'activity\'");
                autoSignInCallback.onSignIn(result);
            }

            return;
        }

        // Assigned only after the SDK and activity checks, so those earlier failures report
        // through the parameter and leave the field as it was.
        this.autoSignInCallback = autoSignInCallback;

        if (oAuthLoginInstance == null) {
            Result result = new Result(65538, "Naver SDK is not initialized");
            autoSignInCallback.onSignIn(result);
            return;
        }

        // Without a stored refresh token there is nothing to refresh, so this fails without any
        // network call.
        if (oAuthLoginInstance.getRefreshToken(activity) == null) {
            Result result = new Result(65538, "Naver refresh token is null");
            autoSignInCallback.onSignIn(result);

            return;
        }

        // refreshAccessToken returns its token synchronously, so it runs on a new thread; the
        // callback is therefore invoked off the UI thread.
        new Thread(new Runnable() {
            public void run() {

                // 갱신된 access_token 을 가져옵니다.
                final String freshAccessToken_ = oAuthLoginInstance.refreshAccessToken(activity);

                // A null return is the only signal of failure here; no SDK error code is read.
                boolean isSuccess = (freshAccessToken_ != null) ? true : false;

                Log.v(TAG, "autoSignIn. run. isSuccess : " + isSuccess);

                if (true == isSuccess) { //저장된 토큰 갱신 성공.
                    accessToken = freshAccessToken_;
                    refreshToken = oAuthLoginInstance.getRefreshToken(activity);
                    expiresAt = oAuthLoginInstance.getExpiresAt(activity);

                    // The refreshed token is also saved through ChannelDataManager, the same store
                    // that setChannel reads later.
                    ChannelDataManager.setChannelToken(activity, getName(), accessToken);

                    if (autoSignInCallback != null) {
                        Result result = new Result(0, "Success");
                        autoSignInCallback.onSignIn(result);
                    }
                } else { // 로그인 실패
                    if (autoSignInCallback != null) {
                        Result result = new Result(65538, "Naver autoSignIn return isSuccess false");
                        autoSignInCallback.onSignIn(result);
                    }
                }

            }
        }).start();

    }

    private void signOut(final Context context, final SignOutCallback callback) {

        if (Utils.containsClass(PACKAGE_NAME) == false) {
            callback.onSignOut(new Result(196611, "Naver SDK is not included."));
            return;
        }

        // Without the SDK class or an initialized SDK instance this reports an error through the callback.
        if (oAuthLoginInstance == null) {
            callback.onSignOut(new Result(65538, "Naver SDK is not initialized"));
            return;
        }

        // Ends the SDK session and then clears the in-memory tokens; expiresAt keeps its last
        // value, and the result is success whenever the SDK is initialized.
        oAuthLoginInstance.logout(context);
        accessToken = null;
        refreshToken = null;

        Result result = new Result(0, "Success");

        callback.onSignOut(result);
    }

    /**
     * Internal callback types that adapt the SDK outcomes before they reach the Session listeners.
     */
    public interface AutoSignInCallback {
        public void onSignIn(Result result);
    }

    public interface SignInCallback {
        public void onSignIn(Result result, String id, String token);
    }

    public interface SignOutCallback {
        public void onSignOut(Result result);
    }

    /**
     * Fetches the signed-in user's profile with the current access token on a pool thread and
     * delivers the result through responseRequestMyProfile.
     */
    public void requestMyProfile(final Naver.RequestMyProfileListener listener) {
        if (accessToken == null) {
            // With no token no request is made; the failure is delivered with a null profile.
            responseRequestMyProfile(listener, new Result(196609, "'AccessToken' is null. You have to authenticate first."), null);
            return;
        }

        ThreadPoolManager.getInstance().getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                final Activity activity = ActivityManager.getInstance().getActivity();

                String naverProfileUrl = SessionImpl.getInstance().getUrl("naverProfileUrl");

                // requestApi returns the response body synchronously, which is why this runs on
                // the thread pool.
                String profileStr = oAuthLoginInstance.requestApi(activity, accessToken, naverProfileUrl);
                Log.v(TAG, "profile: " + profileStr);

                // With a null listener the request is still sent, but the response is only logged.
                if (listener != null) // 콜백의 내용이 있으면
                {
                    if (TextUtils.isEmpty(profileStr) == true) {
                        Result result = new Result("NAVER_DOMAIN", 65538, "Naver profile is null or empty.");

                        responseRequestMyProfile(listener, result, new Naver.NaverProfile());
                        return;
                    }

                    Naver.NaverProfile profile = new Naver.NaverProfile(profileStr);
                    String errCode = profile.getResultCode();
                    int resultCode = -1;

                    // An empty or non-numeric code stays -1 and takes the failure branch; "00"
                    // parses to 0 and counts as success.
                    if (!TextUtils.isEmpty(errCode) && TextUtils.isDigitsOnly(errCode))
                        resultCode = Integer.parseInt(errCode);

                    if (resultCode == 0) // 정상
                    {
                        Result result = new Result(0, "Success");
                        // Adds the session's player ID to the profile before returning it.
                        profile.setPlayerID(Session.getInstance().getPlayerID());

                        responseRequestMyProfile(listener, result, profile);
                    } else if (24 == resultCode) {
                        // Code 24 triggers a token refresh, after which the profile request is
                        // repeated with the new token.
                        refreshAccessToken(listener);
                    } else {
                        // Any other code is returned as the message, together with the parsed
                        // profile.
                        Result result = new Result(65538, profile.getResultCode());
                        responseRequestMyProfile(listener, result, profile);
                    }
                }
            }
        });
    }

    /**
     * Delivers on the UI thread when an activity exists, and otherwise on the calling thread.
     */
    private void responseRequestMyProfile(final Naver.RequestMyProfileListener listener, final Result result, final Naver.NaverProfile profile) {
        final Activity activity = ActivityManager.getInstance().getActivity();

        if (activity == null) {
            listener.onReceived(result, profile);
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onReceived(result, profile);
                }
            });
        }
    }

    private void refreshAccessToken(final Naver.RequestMyProfileListener listener) {
        ThreadPoolManager.getInstance().getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                // 갱신된 access_token 을 가져옵니다.
                final Activity activity = ActivityManager.getInstance().getActivity();

                // The refreshed value, null included, replaces both the in-memory token and the
                // saved channel token.
                accessToken = oAuthLoginInstance.refreshAccessToken(activity);

                ChannelDataManager.setChannelToken(activity, getName(), accessToken);

                // A new token repeats the profile request; null reports failure with no profile.
                if (accessToken != null)
                    requestMyProfile(listener);
                else {
                    Result result = new Result(65538, "Fail to Naver access token refreshed.");
                    responseRequestMyProfile(listener, result, null);
                }
            }
        });
    }

    /**
     * Reports whether VERSION differs from the stored version and saves VERSION when it does. On
     * first run the stored value defaults to "1.0.0", which differs, so it returns true once and
     * false from then on.
     */
    private boolean isNewVersion(Context context) {

        String nowVersion = NaverDataManager.getVersion(context);
        String newVersion = VERSION;

        if (!nowVersion.equals(newVersion)) {
            NaverDataManager.setVersion(context, newVersion);
            return true;
        }
        return false;
    }
}
