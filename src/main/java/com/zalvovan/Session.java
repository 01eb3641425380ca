package com.zalvovan;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ChannelManager;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.core.SessionStatus;
import com.zalvovan.pushnotification.PushNotification;

import java.util.List;

/**
 * The game's session with the SDK's servers: created on the game's activity, then signed in.
 * getInstance() is null until createSession has succeeded.
 */
public class Session {
    private static final String TAG = Session.class.getSimpleName();

    /** OTP settings sent with each issueOTP: history days, code length, lifetime in seconds. */
    public static int OTP_HISTORY_PERIOD = 30;
    public static int OTP_LENGTH = 8;
    public static int OTP_LIFE_CYCLE = 180;

    private static Session instance;

    public interface CreateSessionListener {
        void onComplete(Result result);
    }

    public interface SignInListener {
        void onSignIn(Result result);
    }

    public interface ChannelSignInListener {
        void onChannelSignIn(Result result, String channelName);
    }

    public interface ConnectToChannelListener {
        void onConnect(Result result, List<ChannelConnectOption> channelConnectOptionList);
    }

    public interface SelectChannelConnectOptionListener {
        void onSelect(Result result);
    }

    public interface DisconnectFromChannelListener {
        void onDisconnect(Result result);
    }

    public interface IssueOTPListener {
        void onIssue(Result result, String otp, List<OTPAuthenticationHistory> otpAuthenticationHistoryList);
    }

    public interface RequestOTPInfoListener {
        void onReceived(Result result, OTPInfo otpInfo, RestrictOTPInput restrictOTPInput);
    }

    public interface CopyPlayerIDWithOTPListener {
        void onCopy(Result result, RestrictOTPInput restrictOTPInput);
    }

    /**
     * What the player may do when the channel account is already linked to another player.
     */
    public enum ChannelConnectOptionType {
        Cancel(0),
        UpdateChannelConnection(1),
        LoadChannelConnection(2),
        CreateChannelConnection(3);

        private int value;

        ChannelConnectOptionType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public String getName() {
            return name();
        }
    }

    public static class ChannelConnectOption {
        private ChannelConnectOptionType type;
        private String playerID;
        private String channelName;
        private String channelID;
        private String region;

        public ChannelConnectOption(ChannelConnectOptionType type, String playerID, String channelName, String channelID, String region) {
            this.type = type;
            this.playerID = playerID;
            this.channelName = channelName;
            this.channelID = channelID;
            this.region = region;
        }

        public ChannelConnectOptionType getType() { return type; }

        public String getPlayerID() { return playerID; }

        public String getChannelName() { return channelName; }

        public String getChannelID() { return channelID; }

        public String getRegion() { return region; }

        @Override
        public String toString() {
            return "ChannelConnectOption{Type=" + type + ", PlayerID=" + playerID + ", ChannelName=" + channelName + ", ChannelID=" + channelID + ", Region=" + region + "}";
        }
    }

    public static class OTPInfo {
        private String otp;
        private String playerID;
        private String region;
        private List<OTPAuthenticationHistory> otpAuthenticationHistoryList;

        public OTPInfo(String otp, String playerID, String region, List<OTPAuthenticationHistory> otpAuthenticationHistoryList) {
            this.otp = otp;
            this.playerID = playerID;
            this.region = region;
            this.otpAuthenticationHistoryList = otpAuthenticationHistoryList;
        }

        public String getOTP() { return otp; }

        public String getPlayerID() { return playerID; }

        public String getRegion() { return region; }

        public List<OTPAuthenticationHistory> getOTPAuthenticationHistoryList() { return otpAuthenticationHistoryList; }
    }

    public static class OTPAuthenticationHistory {
        private String gameCode;
        private String playerID;
        private String creationDate;

        public OTPAuthenticationHistory(String gameCode, String playerID, String creationDate) {
            this.gameCode = gameCode;
            this.playerID = playerID;
            this.creationDate = creationDate;
        }

        public String getGameCode() { return gameCode; }

        public String getPlayerID() { return playerID; }

        public String getCreationDate() { return creationDate; }
    }

    /** Failed OTP entries so far, and when entry is allowed again once the server's limit is hit. */
    public static class RestrictOTPInput {
        private int failCount;
        private String retryDateTime;

        public RestrictOTPInput(int failCount, String retryDateTime) {
            this.failCount = failCount;
            this.retryDateTime = retryDateTime;
        }

        public int getFailCount() { return failCount; }

        public String getRetryDateTime() { return retryDateTime; }
    }

    public static Session getInstance() {
        return instance;
    }

    public static boolean createSession(Activity activity) {
        return createSession(activity, null);
    }

    /**
     * Checks the activity and the configuration, then asks the gateway for the session's URLs;
     * the listener hears how that ended. Returns false, with the listener told at once, when the
     * activity, game code or zone is missing.
     */
    public static boolean createSession(Activity activity, final CreateSessionListener listener) {
        Log.APICalled("boolean Session.createSession(Activity activity)", String.valueOf(activity));
        Result error = null;
        if (activity == null)
            error = new Result(196610, -109003, "Activity is null");
        else if (TextUtils.isEmpty(Configuration.getGameCode()))
            error = new Result(196610, "GameCode is empty");
        else if (TextUtils.isEmpty(Configuration.getZone()))
            error = new Result(196610, "Zone is empty");
        if (error != null) {
            Log.e(TAG, "createSession : " + error);
            if (listener != null)
                listener.onComplete(error);
            return false;
        }

        ActivityManager.getInstance().setActivity(activity);
        ActivityManager.getInstance().setApplicationContext(activity.getApplicationContext());
        ChannelManager.getInstance().initialize();
        UIView.onCreatedSession();
        if (instance == null)
            instance = new Session();

        final SessionImpl sessionImpl = SessionImpl.getInstance();
        sessionImpl.runInitialized(new Runnable() {
            @Override
            public void run() {
                Log.APICallback("Session.createSession", String.valueOf(sessionImpl.getInitializeResult()));
                if (listener != null)
                    listener.onComplete(sessionImpl.getStatus() == SessionStatus.INITIALIZED ? new Result(0, "Success") : sessionImpl.getInitializeResult());
            }
        });
        return true;
    }

    /** Signs in once the session is initialized; the listener hears the outcome. */
    public void signIn(final SignInListener listener) {
        Log.APICalled("void Session.signIn(SignInListener listener)", null);
        final SessionImpl sessionImpl = SessionImpl.getInstance();
        sessionImpl.runInitialized(new Runnable() {
            @Override
            public void run() {
                if (sessionImpl.getStatus() == SessionStatus.INITIALIZED) {
                    sessionImpl.signIn(listener);
                } else if (listener != null) {
                    listener.onSignIn(sessionImpl.getInitializeResult());
                }
            }
        });
    }

    public void setChannelSignInListener(ChannelSignInListener listener) {
        Log.APICalled("void Session.setChannelSignInListener(ChannelSignInListener listener)", null);
        SessionImpl.getInstance().setChannelSignInListener(listener);
    }

    public void connectToChannel(String channelName, ConnectToChannelListener listener) {
        Log.APICalled("void Session.connectToChannel(String channelName, ConnectToChannelListener listener)", channelName);
        ChannelManager.getInstance().connectToChannel(channelName, listener);
    }

    public void selectChannelConnectOption(ChannelConnectOption option, SelectChannelConnectOptionListener listener) {
        Log.APICalled("void Session.selectChannelConnectOption(ChannelConnectOption option, SelectChannelConnectOptionListener listener)", String.valueOf(option));
        ChannelManager.getInstance().selectChannelConnectOption(option, listener);
    }

    public void disconnectFromChannel(String channelName, DisconnectFromChannelListener listener) {
        Log.APICalled("void Session.disconnectFromChannel(String channelName, DisconnectFromChannelListener listener)", channelName);
        ChannelManager.getInstance().disconnectFromChannel(channelName, listener);
    }

    public void issueOTP(IssueOTPListener listener) {
        Log.APICalled("void Session.issueOTP(IssueOTPListener listener)", null);
        if (SessionImpl.getInstance().isSignedIn()) {
            SessionImpl.getInstance().issueOTP(listener);
        } else if (listener != null) {
            listener.onIssue(SessionImpl.notAuthenticated(), null, null);
        }
    }

    public void requestOTPInfo(String otp, RequestOTPInfoListener listener) {
        Log.APICalled("void Session.requestOTPInfo(String otp, RequestOTPInfoListener listener)", otp);
        Result error = otpError(otp);
        if (error == null) {
            SessionImpl.getInstance().requestOTPInfo(otp, listener);
        } else if (listener != null) {
            listener.onReceived(error, null, null);
        }
    }

    public void copyPlayerIDWithOTP(String otp, CopyPlayerIDWithOTPListener listener) {
        Log.APICalled("void Session.copyPlayerIDWithOTP(String otp, CopyPlayerIDWithOTPListener listener)", otp);
        Result error = otpError(otp);
        if (error == null) {
            SessionImpl.getInstance().copyPlayerIDWithOTP(otp, listener);
        } else if (listener != null) {
            listener.onCopy(error, null);
        }
    }

    private static Result otpError(String otp) {
        if (!SessionImpl.getInstance().isSignedIn())
            return SessionImpl.notAuthenticated();
        return TextUtils.isEmpty(otp) ? new Result(196610, "OTP is empty") : null;
    }

    public String getPlayerID() {
        return SessionImpl.getInstance().getPlayerID();
    }

    public String getGameToken() {
        return SessionImpl.getInstance().getGameToken();
    }

    /** The cipher keys that the server issued at sign-in, or null before sign-in. */
    public Cipher getCipherData(CipherType cipherType) {
        return SessionImpl.getInstance().getCipherData(cipherType);
    }

    public String getChannelID(String channelName) {
        return ChannelManager.getInstance().getChannelID(channelName);
    }

    public String getConnectedChannelsByAuthServer() {
        return SessionImpl.getInstance().getConnectedChannelsByAuthServer();
    }

    public String getRegion() {
        return SessionImpl.getInstance().getRegion();
    }

    public String getCountryCode() {
        return SessionImpl.getInstance().getCountryCode();
    }

    public String getJoinedCountryCode() {
        return SessionImpl.getInstance().getJoinedCountryCode();
    }

    public String getIPAddress() {
        return SessionImpl.getInstance().getIPAddress();
    }

    public void setWorld(String worldID) {
        Log.APICalled("void Session.setWorld(String worldID)", worldID);
        SessionImpl.getInstance().setWorld(worldID);
    }

    public String getWorld() {
        return SessionImpl.getInstance().getWorld();
    }

    public void removeWorld() {
        Log.APICalled("void Session.removeWorld()", null);
        SessionImpl.getInstance().setWorld(null);
    }

    public void resetSession() {
        Log.APICalled("void Session.resetSession()", null);
        SessionImpl.getInstance().resetSession();
    }

    public void setActivity(Activity activity) {
        ActivityManager.getInstance().setActivity(activity);
    }

    public void onResume() {
        ChannelManager.getInstance().onResume();
        UIView.onResume();
    }

    public void onPause() {
        ChannelManager.getInstance().onPause();
        UIView.onPause();
    }

    public void onStop() {
        ChannelManager.getInstance().onStop();
        UIView.onStop();
    }

    public void onDestroy() {
        ChannelManager.getInstance().onDestroy();
        UIView.onDestroy();
    }

    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        ChannelManager.getInstance().onConfigurationChanged(newConfig);
        UIView.onConfigurationChanged(newConfig);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        ChannelManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        UIView.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PushNotification.onRequestPermissionsResult(requestCode, grantResults);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ChannelManager.getInstance().onActivityResult(requestCode, resultCode, data);
        UIView.onActivityResult(requestCode, resultCode, data);
    }

    /** Keeps the intent on the activity, where the deep links it carries are read. */
    public void onNewIntent(Intent intent) {
        Activity activity = ActivityManager.getInstance().getActivity();
        if (activity != null)
            activity.setIntent(intent);
    }

    private Session() { }
}
