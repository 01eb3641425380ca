package com.zalvovan.core;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.zalvovan.Cipher;
import com.zalvovan.CipherType;
import com.zalvovan.Configuration;
import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.Session;
import com.zalvovan.TalkSession;
import com.zalvovan.UIView;
import com.zalvovan.cache.NetworkExtensionCache;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.pushnotification.PushNotification;
import com.zalvovan.storage.ChannelDataManager;
import com.zalvovan.storage.SessionDataManager;
import com.zalvovan.util.Utils;

import net.zalvovan.crash.CrashReporter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The session's state and its server calls. initialize() asks the gateway (the zone's entry URL)
 * for the URL map and settings that getUrl(key) serves; calls made before that are queued and run
 * once it has answered. Signing in (or copying a player by OTP) gives the player ID, game token,
 * cipher keys and connected channels.
 */
public class SessionImpl {
    private static final String TAG = SessionImpl.class.getSimpleName();

    private static SessionImpl instance;

    private SessionStatus status = SessionStatus.NONE;
    private Result initializeResult = new Result(65538, "Session is not initialized");
    private final Queue<Runnable> queue = new ConcurrentLinkedQueue<Runnable>();
    private final Map<String, String> urls = new HashMap<String, String>();
    private final Map<CipherType, Cipher> ciphers = new HashMap<CipherType, Cipher>();
    private String playerID;
    private String gameToken;
    private String region;
    private String countryCode;
    private String joinedCountryCode;
    private String ipAddress;
    private String world;
    private String connectedChannels;
    private Session.ChannelSignInListener channelSignInListener;

    public static synchronized SessionImpl getInstance() {
        if (instance == null)
            instance = new SessionImpl();
        return instance;
    }

    private SessionImpl() { }

    public SessionStatus getStatus() {
        return status;
    }

    /** Calls waiting for initialize() to end; each runs once, whatever its outcome. */
    public Queue<Runnable> getQueue() {
        return queue;
    }

    /** The result of the last initialize(). */
    public Result getInitializeResult() {
        return initializeResult;
    }

    /** A URL or setting of the gateway's map, or null. */
    public String getUrl(String key) {
        return urls.get(key);
    }

    public Map<String, String> getUrls() {
        return new HashMap<String, String>(urls);
    }

    /**
     * Asks the gateway for the session's URL map unless that is under way; once it is there,
     * runs the queue. Returns false when it can't start (no context, game code or zone).
     */
    public boolean initialize() {
        if (status == SessionStatus.INITIALIZED) {
            runQueue();
            return true;
        }
        if (status == SessionStatus.INITIALIZING)
            return true;

        Context context = ActivityManager.getInstance().getApplicationContext();
        String zone = Configuration.getZone();
        if (context == null || TextUtils.isEmpty(Configuration.getGameCode()) || TextUtils.isEmpty(zone)) {
            Log.e(TAG, "initialize : no context, game code or zone");
            initializeResult = new Result(196610, "Context, game code or zone is empty");
            runQueue();
            return false;
        }

        status = SessionStatus.INITIALIZING;
        Map<String, String> params = new HashMap<String, String>();
        params.put("gameCode", Configuration.getGameCode());
        params.put("market", Configuration.getMarket());
        params.put("sdkVersion", Configuration.getSDKVersion());
        params.put("packageName", context.getPackageName());
        params.put("gameName", Utils.getApplicationName(context));
        params.put("country", Locale.getDefault().getCountry());
        params.put("language", ConfigurationImpl.getInstance().getLanguage());
        new HttpAsyncTask(zone.replaceAll("/+$", "") + "/gateway", "GET").execute(params, new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String data) {
                JSONObject json = parse(result, data);
                initializeResult = serverResult(result, json);
                if (initializeResult.isSuccess()) {
                    JSONObject constants = json.optJSONObject("constants");
                    Iterator<String> keys = constants == null ? new ArrayList<String>().iterator() : constants.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        urls.put(key, constants.optString(key));
                    }
                    region = json.optString("region");
                    countryCode = json.optString("countryCode");
                    ipAddress = json.optString("ipAddress");
                    status = SessionStatus.INITIALIZED;
                    UIView.onInitializedSession();
                    CrashReporter.initialize(context, getUrl("crashReportUrl"), getUrl("crashPrivacyUrl"));
                } else {
                    Log.e(TAG, "initialize failed : " + initializeResult);
                    status = SessionStatus.NONE;
                }
                runQueue();
            }
        });
        return true;
    }

    private void runQueue() {
        for (Runnable task; (task = queue.poll()) != null; )
            task.run();
    }

    /** Runs the task once the session is initialized, starting initialize() when needed. */
    public void runInitialized(Runnable task) {
        queue.add(task);
        initialize();
    }

    /** Signs the device in: the server makes or finds its player and hands out a game token. */
    public void signIn(final Session.SignInListener listener) {
        Context context = ActivityManager.getInstance().getApplicationContext();
        Map<String, String> params = new HashMap<String, String>();
        params.put("gameCode", Configuration.getGameCode());
        params.put("deviceKey", getDeviceKey());
        params.put("nmDeviceKey", Utils.getAndroidID(context));
        params.put("market", Configuration.getMarket());
        params.put("country", Locale.getDefault().getCountry());
        post("/signIn", params, new ResponseListener() {
            @Override
            public void onResponse(Result result, JSONObject json) {
                if (result.isSuccess()) {
                    applyPlayer(json);
                    UIView.onSignedSession();
                }
                if (listener != null)
                    listener.onSignIn(result);
                if (result.isSuccess()) {
                    ChannelManager.getInstance().autoSignIn();
                    PushNotification.autoRegister(context);
                }
            }
        });
    }

    /** Takes the player of a sign-in answer (or of an OTP copy or channel load). */
    public void applyPlayer(JSONObject json) {
        playerID = json.optString("playerId");
        gameToken = json.optString("gameToken");
        region = json.optString("region", region);
        joinedCountryCode = json.optString("joinedCountryCode");
        ciphers.clear();
        JSONObject cipherData = json.optJSONObject("ciphers");
        for (CipherType type : CipherType.values()) {
            JSONObject cipher = cipherData == null ? null : cipherData.optJSONObject(type.getValue());
            if (cipher != null)
                ciphers.put(type, new Cipher(type, cipher.optString("secretKey"), cipher.optString("aesInitialVector", null)));
        }
        JSONObject channels = json.optJSONObject("channels");
        connectedChannels = channels == null ? "{}" : channels.toString();
        NetworkExtensionCache.getInstance().clear();
        if (channels != null) {
            for (Iterator<String> keys = channels.keys(); keys.hasNext(); ) {
                String key = keys.next();
                NetworkExtensionCache.getInstance().put(key, channels.optString(key));
            }
        }
    }

    public void issueOTP(final Session.IssueOTPListener listener) {
        Map<String, String> params = playerParams();
        params.put("otpLength", String.valueOf(Session.OTP_LENGTH));
        params.put("otpLifeCycle", String.valueOf(Session.OTP_LIFE_CYCLE));
        params.put("otpHistoryPeriod", String.valueOf(Session.OTP_HISTORY_PERIOD));
        post("/otp/issue", params, new ResponseListener() {
            @Override
            public void onResponse(Result result, JSONObject json) {
                if (listener != null)
                    listener.onIssue(result, result.isSuccess() ? json.optString("otp") : null, histories(json));
            }
        });
    }

    public void requestOTPInfo(String otp, final Session.RequestOTPInfoListener listener) {
        Map<String, String> params = playerParams();
        params.put("otp", otp);
        post("/otp/info", params, new ResponseListener() {
            @Override
            public void onResponse(Result result, JSONObject json) {
                Session.OTPInfo otpInfo = null;
                JSONObject info = json.optJSONObject("otpInfo");
                if (result.isSuccess() && info != null)
                    otpInfo = new Session.OTPInfo(info.optString("otp"), info.optString("playerId"), info.optString("region"), histories(info));
                if (listener != null)
                    listener.onReceived(result, otpInfo, restrictOTPInput(json));
            }
        });
    }

    public void copyPlayerIDWithOTP(String otp, final Session.CopyPlayerIDWithOTPListener listener) {
        Map<String, String> params = playerParams();
        params.put("otp", otp);
        params.put("deviceKey", getDeviceKey());
        post("/otp/copy", params, new ResponseListener() {
            @Override
            public void onResponse(Result result, JSONObject json) {
                if (result.isSuccess()) {
                    applyPlayer(json);
                    UIView.onUpdatedSession(4);
                }
                if (listener != null)
                    listener.onCopy(result, restrictOTPInput(json));
            }
        });
    }

    private static List<Session.OTPAuthenticationHistory> histories(JSONObject json) {
        List<Session.OTPAuthenticationHistory> list = new ArrayList<Session.OTPAuthenticationHistory>();
        JSONArray array = json.optJSONArray("histories");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject history = array.optJSONObject(i);
            list.add(new Session.OTPAuthenticationHistory(history.optString("gameCode"), history.optString("playerId"), history.optString("creationDate")));
        }
        return list;
    }

    private static Session.RestrictOTPInput restrictOTPInput(JSONObject json) {
        return new Session.RestrictOTPInput(json.optInt("failCount"), json.optString("retryDateTime"));
    }

    /** gameCode, playerId and gameToken, the fields of every signed-in request. */
    public Map<String, String> playerParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("gameCode", Configuration.getGameCode());
        params.put("playerId", playerID);
        params.put("gameToken", gameToken);
        return params;
    }

    public interface ResponseListener {
        /** json is never null: {} when the answer carried none. */
        void onResponse(Result result, JSONObject json);
    }

    /** Posts a form to the auth server (the map's authUrl) and hands on its JSON answer. */
    public void post(String path, Map<String, String> params, final ResponseListener listener) {
        postTo(getUrl("authUrl") + path, params, listener);
    }

    /** Whether a player has signed in: the session holds a game token. */
    public boolean isSignedIn() {
        return !TextUtils.isEmpty(gameToken);
    }

    /** The answer to a call that needs a signed-in player when none has signed in. */
    public static Result notAuthenticated() {
        return new Result(196609, "Not authenticated");
    }

    /** Posts to the URL (a server of the URL map) as the signed-in player; without one, 196609 at once. */
    public void postAsPlayer(String url, Map<String, String> params, ResponseListener listener) {
        if (!isSignedIn()) {
            listener.onResponse(notAuthenticated(), new JSONObject());
            return;
        }
        params.putAll(playerParams());
        postTo(url, params, listener);
    }

    private void postTo(String url, Map<String, String> params, final ResponseListener listener) {
        new HttpAsyncTask(url, "POST").execute(params, new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String data) {
                JSONObject json = parse(result, data);
                listener.onResponse(serverResult(result, json), json);
            }
        });
    }

    /** The answer's JSON, or {} when it carried none. */
    public static JSONObject parse(Result result, String data) {
        try {
            return TextUtils.isEmpty(data) ? new JSONObject() : new JSONObject(data);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /**
     * The server answers {"errorCode":0,...} on success and {"errorCode":n,"errorMessage":...}
     * with an error status otherwise; the latter becomes Result(65538, n, message).
     */
    public static Result serverResult(Result result, JSONObject json) {
        int errorCode = json.optInt("errorCode");
        if (result.isSuccess() && errorCode == 0)
            return new Result(0, "Success");
        if (errorCode != 0)
            return new Result(result.getDomain(), 65538, errorCode, json.optString("errorMessage"), result.getHttpStatusCode());
        return result.isSuccess() ? new Result(196613, "Unreadable server answer") : result;
    }

    /**
     * Ends the talk session, signs the channel plug-ins out and forgets the player, its channels
     * and the device key, so the next sign-in is a new player.
     */
    public void resetSession() {
        Context context = ActivityManager.getInstance().getApplicationContext();
        TalkSession.onResetSession();
        for (String channel : ChannelManager.getInstance().getChannelKeys())
            ChannelManager.getInstance().getChannel(channel).signOut(null);
        playerID = null;
        gameToken = null;
        joinedCountryCode = null;
        world = null;
        connectedChannels = null;
        ciphers.clear();
        NetworkExtensionCache.getInstance().clear();
        if (context != null) {
            SessionDataManager.removeDeviceKey(context);
            ChannelDataManager.clear(context);
        }
    }

    public String getPlayerID() { return playerID; }

    public String getGameToken() { return gameToken; }

    public String getRegion() { return region; }

    public String getCountryCode() { return countryCode; }

    public String getJoinedCountryCode() { return joinedCountryCode; }

    public String getIPAddress() { return ipAddress; }

    public String getWorld() { return world; }

    public void setWorld(String world) { this.world = world; }

    public Cipher getCipherData(CipherType cipherType) { return ciphers.get(cipherType); }

    /** The channels that the server lists as connected to the player, as JSON of ID key to ID. */
    public String getConnectedChannelsByAuthServer() { return connectedChannels; }

    public Session.ChannelSignInListener getChannelSignInListener() { return channelSignInListener; }

    public void setChannelSignInListener(Session.ChannelSignInListener listener) { channelSignInListener = listener; }

    /** The key that identifies this install to the server; null without a context. */
    public String getDeviceKey() {
        Context context = ActivityManager.getInstance().getApplicationContext();
        return context == null ? null : SessionDataManager.getDeviceKey(context);
    }

    /** The device's facts that the web pages read from cookies. */
    public Map<String, String> getZalvovanSDeviceInfo() {
        Context context = ActivityManager.getInstance().getApplicationContext();
        Map<String, String> map = new HashMap<String, String>();
        map.put("NMDeviceModel", Build.MODEL);
        map.put("NMOSVersion", Build.VERSION.RELEASE);
        map.put("NMTimeZone", Utils.getTimeZone());
        if (context != null) {
            map.put("NMDeviceKey", Utils.getAndroidID(context));
            map.put("NMAppVersion", Utils.getAppVersion(context));
        }
        return map;
    }

    /** The cookies that every SDK web page gets: the game, the player and the SDK. */
    public Map<String, String> getCommonCookies() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("NMGameCode", Configuration.getGameCode());
        map.put("NMPlayerID", playerID);
        map.put("NMGameToken", gameToken);
        map.put("NMSDKVersion", Configuration.getSDKVersion());
        map.put("NMMarket", Configuration.getMarket());
        map.put("NMLanguage", ConfigurationImpl.getInstance().getLanguage());
        map.put("NMRegion", region);
        map.put("NMWorld", world);
        return map;
    }

    /** The cookies of the notice and promotion pages: the device's facts with the player. */
    public Map<String, String> getCookieForPromotionView() {
        Map<String, String> map = getZalvovanSDeviceInfo();
        map.put("NMPlayerID", playerID);
        map.put("NMGameToken", gameToken);
        return map;
    }
}
