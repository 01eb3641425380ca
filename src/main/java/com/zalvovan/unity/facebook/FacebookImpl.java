/*
 * Implements a Facebook login channel whose real work runs on the Unity side. Each request method
 * stores its listener in a field and sends a message to the "NMFBGameObject" Unity object. The
 * matching on* callback, called with a JSON result, completes the request. Successful sign-in
 * stores the channel user ID and token in ChannelDataManager, and sign-out clears them. setChannel
 * later reads the stored token back as a request header. requestProfiles and setChannel call the
 * auth server directly and translate its replies into Result objects or NMGMessages. Each pending
 * listener is cleared once used, so a callback without a matching request does nothing.
 */
package com.zalvovan.unity.facebook;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.zalvovan.Configuration;
import com.zalvovan.Result;
import com.zalvovan.Session;
import com.zalvovan.Util;
import com.zalvovan.auth.ChannelNetwork;
import com.zalvovan.base.PlatformDetails;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ChannelManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.logger.LogLevel;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.plugin.IChannel;
import com.zalvovan.storage.ChannelDataManager;
import com.zalvovan.unity.NMGMessage;
import com.zalvovan.unity.NMGUnityPlayer;
import com.zalvovan.util.Utils;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookImpl implements IChannel {

    public static final String VERSION = "4.8.0.1.1";
    /**
     * Name of the Unity game object that receives the Initialize, SignIn, AutoSignIn and SignOut
     * messages.
     */
    private static final String OBJECT_NAME = "NMFBGameObject";

    private static final String TAG = FacebookImpl.class.getName();
    /**
     * At most one listener per operation is pending. A second request before its callback replaces
     * the first listener, which is then never called.
     */
    private Session.ConnectToChannelListener connectToChannelListener;
    private Session.ChannelSignInListener channelSignInListener;
    private Session.DisconnectFromChannelListener disconnectFromChannelListener;

    /**
     * Stays null until initLogger runs. log and the network callbacks check for null before using
     * it.
     */
    private FacebookUnityLogger logger = null;

    private FacebookImpl() {
        Log.i(TAG, "[Plug-in Version] FacebookUnity : " + VERSION);
    }

    /**
     * Holder idiom: the JVM creates the single instance on the first getInstance call, and class
     * initialization makes that creation thread-safe.
     */
    private static class FacebookImplHolder {
        final static FacebookImpl instance = new FacebookImpl();
    }

    public static FacebookImpl getInstance() {
        return FacebookImplHolder.instance;
    }

    public void initLogger(String code) {
        logger = new FacebookUnityLogger(code);
    }

    /**
     * level must exactly match a LogLevel constant name because valueOf is case-sensitive. A wrong
     * or null level is only warned about, and nothing is logged when initLogger was never called.
     */
    public void log(String level, String message, String errorCode) {
        com.zalvovan.Log.d(TAG, "Logger message : " + message + ", level : " + level + ", errorCode : " + errorCode);
        if(logger != null) {
            LogLevel logLevel = null;
            if(level != null) {
                try {
                    logLevel = LogLevel.valueOf(level);
                } catch(IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }

            if(logLevel != null) {
                logger.logNetworkCheck(logLevel, message, errorCode);
            } else {
                com.zalvovan.Log.w(TAG, "Logger Level is wrong : " + level);
            }
        } else {
            com.zalvovan.Log.w(TAG, "Logger not initialized");
        }
    }

    @Override
    public void initialize() {
        // Only forwards the request to Unity, and this class receives no reply for it.
        UnityPlayer.UnitySendMessage(OBJECT_NAME, "Initialize", "");
    }

    @Override
    public String getCode() {
        // setChannel parses this string with Integer.parseInt, so it must stay numeric.
        return "1";
    }

    @Override
    public String getIdKey() {
        // Used as the JSON field name read from each player entry in requestProfiles.
        return "facebookKey";
    }

    @Override
    public String getName() {
        return "Facebook";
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
    public boolean checkConfiguration() {
        return true;
    }

    /**
     * Expects JSON like
     * {"result":{"domain":"d","code":0,"message":"m"},"userID":"u1","token":"t1"}. userID and
     * token are required only when code is 0, and a missing field throws JSONException.
     */
    public void onSignIn(String value) {
        try {
            JSONObject json = new JSONObject(value);
            JSONObject result = json.getJSONObject("result");

            String domain = result.getString("domain");
            int code = result.getInt("code");
            String message = result.getString("message");
            if(code == 0) {
                String userID = json.getString("userID");
                String channelToken = json.getString("token");

                // The ID and token are saved before the player lookup, so setChannel can read the
                // token afterwards even when no listener is pending.
                Context context = ActivityManager.getInstance().getApplicationContext();
                ChannelDataManager.setConnectedChannelID(context, getName(), userID);
                ChannelDataManager.setChannelToken(context, getName(), channelToken);

                if (connectToChannelListener != null) {
                    // On success the listener is not called here; it is handed to ChannelManager,
                    // which answers it after the player-info request.
                    ChannelManager.getInstance().requestPlayerInfoByChannelID(getName(), userID, connectToChannelListener);
                    connectToChannelListener = null;
                } else {
                    com.zalvovan.Log.e(TAG, "connectToChannelListener is null");
                }
            } else {
                // A non-zero code is passed through with its domain, code and message and an empty
                // player list.
                if (connectToChannelListener != null) {
                    Result channelResult = new Result(domain, code, message);
                    connectToChannelListener.onConnect(channelResult, new ArrayList<>());
                    connectToChannelListener = null;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (connectToChannelListener != null) {
                // Malformed callback JSON reports code 196613 with the parser's message, and the
                // listener is cleared as on the other paths.
                Result channelResult = new Result(196613, e.getMessage());
                connectToChannelListener.onConnect(channelResult, new ArrayList<>());
                connectToChannelListener = null;
            }
        }
    }

    @Override
    public void signIn(Session.ConnectToChannelListener connectToChannelListener) {
        if (ActivityManager.getInstance().getActivity() != null) {
            // isNewVersion updates the stored version, so the new-version report is sent at most
            // once per plugin version. It is skipped entirely when no activity is present.
            if (isNewVersion(ActivityManager.getInstance().getApplicationContext())) {
                FacebookLog.sendNewVersion("FacebookUnity", VERSION, ConfigurationImpl.getInstance().getGameCode());
            }
        }
        // The listener must be stored before the message goes to Unity so that onSignIn finds it
        // when the reply arrives.
        this.connectToChannelListener = connectToChannelListener;
        UnityPlayer.UnitySendMessage(OBJECT_NAME, "SignIn", "");
    }

    /**
     * Unlike onSignIn, the listener is called with the plain result on both success and failure,
     * and no player lookup is made.
     */
    public void onAutoSignIn(String value) {
        try {
            JSONObject json = new JSONObject(value);
            JSONObject result = json.getJSONObject("result");

            String domain = result.getString("domain");
            int code = result.getInt("code");
            String message = result.getString("message");
            if(code == 0) {
                String userID = json.getString("userID");
                String channelToken = json.getString("token");

                Context context = ActivityManager.getInstance().getApplicationContext();
                ChannelDataManager.setConnectedChannelID(context, getName(), userID);
                ChannelDataManager.setChannelToken(context, getName(), channelToken);
            }

            if (channelSignInListener != null) {
                Result channelResult = new Result(domain, code, message);
                channelSignInListener.onChannelSignIn(channelResult, getName());
                channelSignInListener = null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (channelSignInListener != null) {
                Result channelResult = new Result(196613, e.getMessage());
                channelSignInListener.onChannelSignIn(channelResult, getName());
                channelSignInListener = null;
            }
        }
    }

    @Override
    public void autoSignIn(Session.ChannelSignInListener channelSignInListener) {
        this.channelSignInListener = channelSignInListener;
        UnityPlayer.UnitySendMessage(OBJECT_NAME, "AutoSignIn", "");
    }

    public void onSignOut(String value) {
        try {
            JSONObject json = new JSONObject(value);
            JSONObject result = json.getJSONObject("result");

            String domain = result.getString("domain");
            int code = result.getInt("code");
            String message = result.getString("message");

            // Only a successful sign-out clears the stored ID and token, so a failed one keeps the
            // previous session data.
            if(code == 0) {
                Context context = ActivityManager.getInstance().getApplicationContext();
                ChannelDataManager.setConnectedChannelID(context, getName(), null);
                ChannelDataManager.setChannelToken(context, getName(), null);
            }

            if(disconnectFromChannelListener != null) {
                Result channelResult = new Result(domain, code, message);
                disconnectFromChannelListener.onDisconnect(channelResult);
                disconnectFromChannelListener = null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if(disconnectFromChannelListener != null) {
                Result channelResult = new Result(196613, e.getMessage());
                disconnectFromChannelListener.onDisconnect(channelResult);
                disconnectFromChannelListener = null;
            }
        }
    }

    @Override
    public void signOut(Session.DisconnectFromChannelListener disconnectFromChannelListener) {
        this.disconnectFromChannelListener = disconnectFromChannelListener;
        UnityPlayer.UnitySendMessage(OBJECT_NAME, "SignOut", "");
    }

    @Override
    public void print() {

    }

    @Override
    public void setChannel(String playerID, String playerChannelIdentification, String eventId, final Session.ConnectToChannelListener eventListener) {
        Context context = ActivityManager.getInstance().getApplicationContext();
        String channelToken = ChannelDataManager.getChannelToken(context, FacebookImpl.getInstance().getName());

        final Map<String, String> header = new HashMap<>();
        header.put("channelAccessToken", channelToken);
        PlatformDetails platformDetails = PlatformDetails.INSTANCE;
        ChannelNetwork.INSTANCE.setChannel(
                platformDetails.getGateWayUrl(),
                ConfigurationImpl.getInstance().getGameCode(),
                playerID,
                SessionImpl.getInstance().getDeviceKey(),
                eventId,
                Integer.parseInt(FacebookImpl.getInstance().getCode()),
                playerChannelIdentification,
                Util.getNMDeviceKey(),
                header, new Function2<Result, JSONObject, Unit>() {
                    @Override
                    public Unit invoke(Result result, JSONObject jsonObject) {
                        // A transport success can still carry a server error. errorCode 0 becomes
                        // Result(0, "Success"), while errorCode 12 with message "x" becomes
                        // Result(65538, 12, "... errorCode : 12, errorMessage : x ...").
                        Result resultDomain;
                        if (result.isSuccess()) {
                            try {
                                int errorCode = jsonObject.getInt("errorCode");
                                if (errorCode != 0) {
                                    String errorMessage = jsonObject.getString("errorMessage");
                                    resultDomain = new Result(65538,
                                                errorCode,
                                                "Acme Auth Server errorCode : " + errorCode + ", errorMessage : " + errorMessage + " (mobileauth/v2/players/{playerID}/channels/{channels})");
                                } else {
                                    resultDomain = new Result(0, "Success");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                resultDomain = new Result(196613, e.getMessage() + " (mobileauth/v2/players/{playerID}/channels/{channels})");
                                // logger is only set by initLogger, so logging is skipped
                                // if initLogger was never called.
                                if (logger != null) {
                                    logger.logNetworkCheck(LogLevel.Warning, "[setChannel] - " + resultDomain, FacebookUnityLogger.WARNING_JSON_PARSING);
                                }
                            }
                        } else {
                            // For failures with code 65538, the body's errorCode is preferred.
                            // optInt returns 0 when the field is missing, which falls back to the
                            // transport's detail code and HTTP status.
                            if(result.getCode() == 65538) {
                                int errorCode = jsonObject.optInt("errorCode");
                                if(errorCode != 0) {
                                    String errorMessage = jsonObject.optString("errorMessage");
                                    resultDomain = new Result(65538,
                                            errorCode,
                                            "Acme Auth Server errorCode : " + errorCode + ", errorMessage : " + errorMessage + " (mobileauth/v2/players/{playerID}/channels/{channels})");
                                } else {
                                    resultDomain = new Result(65538,
                                                result.getDetailCode(),
                                                result.getMessage() + " : " + result.getHttpStatusCode() + " (mobileauth/v2/players/{playerID}/channels/{channels})");
                                }
                            } else {
                                // Any other failure code keeps its own code and detail code, with
                                // the HTTP status appended to the message.
                                resultDomain = new Result(result.getCode(),
                                        result.getDetailCode(),
                                        result.getMessage() + " : " + result.getHttpStatusCode() + " (mobileauth/v2/players/{playerID}/channels/{channels})");
                            }
                        }

                        if (eventListener != null) {
                            eventListener.onConnect(resultDomain, new ArrayList<>());
                        }
                        // The Kotlin Function2 signature requires a Unit return, and null is
                        // returned in its place.
                        return null;
                    }
                });
    }

    /**
     * Asks the auth server which players match the given channel profiles. It replies through one
     * NMGMessage whose "profiles" maps each channel key to a player ID. A handlerNum of 0 means no
     * reply is sent on any path.
     */
    public void requestProfiles(String data, final int handlerNum) {
        com.zalvovan.Log.i(TAG, "requestProfiless (profilesJson: " + data + ")");

        // Remains null when data is empty or not a JSON array, and the request is still sent.
        List profiles = null;
        if(!TextUtils.isEmpty(data)) {
            try {
                JSONArray array = new JSONArray(data);
                profiles = Utils.toList(array);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        final SessionImpl session = SessionImpl.getInstance();

        String authUrl = session.getUrl("authUrl");
        // A missing authUrl falls back to a fixed default URL instead of aborting.
        if(TextUtils.isEmpty(authUrl)) {
            com.zalvovan.Log.w(TAG, "authUrl is null or empty. set https://auth.example");
            authUrl = "https://auth.example";
        }

        com.zalvovan.network.ChannelNetwork.profiles(
                authUrl,
                session.getPlayerID(),
                FacebookImpl.getInstance().getCode(),
                Configuration.getGameCode(),
                profiles,
                session.getGameToken(),
                new HttpAsyncTask.HttpAsyncTaskListener() {
                    @Override
                    public void onReceive(Result result, String body) {
                        if(result.isSuccess()) {
                            JSONArray players;
                            try {
                                JSONObject data = new JSONObject(body);
                                int resultCode = data.getInt("resultCode");

                                // Any body resultCode other than 200 is reported as code 65538
                                // with an empty profiles object, even though the HTTP request
                                // succeeded.
                                if(200 != resultCode) {
                                    if(0!= handlerNum) {
                                        Result logResult = new Result(65538, "Result code : " + resultCode);
                                        NMGMessage msg = new NMGMessage(handlerNum, logResult);
                                        msg.put("profiles", new JSONObject());
                                        NMGUnityPlayer.sendMessage(msg);
                                    }
                                    return;
                                }

                                JSONObject resultData = data.getJSONObject("resultData");
                                players = resultData.getJSONArray("players");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                if (logger != null) {
                                    logger.logNetworkCheck(LogLevel.Warning, "[requestProfiles] - " + e.getMessage(), FacebookUnityLogger.WARNING_JSON_PARSING);
                                }
                                if(0!= handlerNum) {
                                    // A body lacking resultCode, resultData or players is reported
                                    // as code 196613 with an empty profiles object.
                                    Result logResult = new Result(196613, "No players data");
                                    NMGMessage msg = new NMGMessage(handlerNum, logResult);
                                    msg.put("profiles", new JSONObject());
                                    NMGUnityPlayer.sendMessage(msg);
                                }
                                return;
                            }

                            // For players
                            // [{"playerId":"p1","facebookKey":"f9"},{"playerId":"p2"}], the result
                            // is {"f9":"p1"}. The second entry lacks the key and is skipped. A
                            // repeated key keeps the last playerId, since put replaces existing
                            // values.
                            JSONObject profileList = new JSONObject();
                            for(int i=0;i<players.length();++i) {
                                JSONObject obj = players.optJSONObject(i);
                                if(obj == null) continue;

                                String playerId = obj.optString("playerId", null);
                                String idKey = obj.optString(FacebookImpl.getInstance().getIdKey(), null);
                                if(TextUtils.isEmpty(playerId) == false && TextUtils.isEmpty(idKey) == false) {
                                    try {
                                        profileList.put(idKey, playerId);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            if(0!= handlerNum) {
                                Result logResult = new Result(0, "Success");
                                NMGMessage msg = new NMGMessage(handlerNum, logResult);
                                msg.put("profiles", profileList);
                                NMGUnityPlayer.sendMessage(msg);
                            }
                        } else {
                            // A transport failure forwards the network Result unchanged, again
                            // with empty profiles.
                            if(0!= handlerNum) {
                                NMGMessage msg = new NMGMessage(handlerNum, result);
                                msg.put("profiles", new JSONObject());
                                NMGUnityPlayer.sendMessage(msg);
                            }
                        }
                    }
                });
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onStop() {
    }

    /**
     * Returns true only when the stored version differs from VERSION, and stores VERSION at the
     * same time. Later calls return false until the version constant changes.
     */
    boolean isNewVersion(Context context) {
        if(!FacebookDataManager.getVersion(context).equals(VERSION)) {
            FacebookDataManager.setVersion(context, VERSION);
            return true;
        }
        return false;
    }
}
