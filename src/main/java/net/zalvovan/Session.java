/*
 * Gives app code sign-in, channel linking, one-time-password transfer and activity lifecycle
 * forwarding in net.zalvovan types, while com.zalvovan.Session does all the work and is looked up
 * fresh on every call rather than cached. Each async method follows one path: it turns its
 * arguments into com.zalvovan forms (enum names, channel value strings, option objects) and passes
 * an adapter listener down. When that adapter fires, it wraps the Result and copies the data into
 * new net.zalvovan objects before calling the caller's listener. The only state kept here is the
 * lazily built singleton and the three public OTP settings.
 */
package net.zalvovan;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import java.util.ArrayList;
import java.util.List;

/**
 * Facade over com.zalvovan.Session that converts its types and callbacks into the net.zalvovan
 * ones. Each async method checks the underlying session first and, if it is missing, calls the
 * listener at once with result code 196610 and empty values instead of throwing.
 */
public class Session {
    /**
     * Option the caller picks from after connectToChannel; it has no setters, and
     * selectChannelConnectOption converts all five fields back into a com.zalvovan option.
     */
    public static class ChannelConnectOption {
        private ChannelConnectOptionType type;
        private String playerID;
        private Channel channel;
        private String channelID;
        private String region;

        public ChannelConnectOption(ChannelConnectOptionType type, String playerID, Channel channel, String channelID, String region) {
            this.type = type;
            this.playerID = playerID;
            this.channel = channel;
            this.channelID = channelID;
            this.region = region;
        }

        /**
         * Type is matched by constant name, so the underlying type's name must equal one of the
         * four names here or Enum.valueOf throws IllegalArgumentException. A null argument leaves
         * every field null.
         */
        ChannelConnectOption(com.zalvovan.Session.ChannelConnectOption channelConnectOption) {
            if (channelConnectOption != null) {
                this.type = ChannelConnectOptionType.valueOf(channelConnectOption.getType().getName());
                this.playerID = channelConnectOption.getPlayerID();
                this.channel = Channel.valueOf(channelConnectOption.getChannelName());
                this.channelID = channelConnectOption.getChannelID();
                this.region = channelConnectOption.getRegion();
            }
        }

        @Override
        public String toString() {
            // Shows the type by its name and the channel by its value string, the same forms used
            // to convert to and from com.zalvovan.
            return "ChannelConnectOption{Type=" + type.getName() + ", PlayerID=" + playerID + ", Channel=" + channel.getValue() + ", ChannelID=" + channelID + ", Region=" + region + "}";
        }

        public ChannelConnectOptionType getType() { return type; }

        public String getPlayerID() { return playerID; }

        public Channel getChannel() { return channel; }

        public String getChannelID() { return channelID; }

        public String getRegion() { return region; }
    }

    /**
     * Each constant's name string equals its identifier, so valueOf(getName()) maps between this
     * enum and com.zalvovan.Session.ChannelConnectOptionType in both directions; the int values 0
     * to 3 are not used for that conversion.
     */
    public enum ChannelConnectOptionType {
        Cancel(0, "Cancel"),
        UpdateChannelConnection(1, "UpdateChannelConnection"),
        LoadChannelConnection(2, "LoadChannelConnection"),
        CreateChannelConnection(3, "CreateChannelConnection");

        private int value;
        private String optionName;

        ChannelConnectOptionType(int value, String optionName) {
            this.value = value;
            this.optionName = optionName;
        }

        public int getValue() {
            return value;
        }

        public String getName() {
            return optionName;
        }
    }

    /**
     * Holds what requestOTPInfo reports for an OTP: the OTP, player ID, region and authentication
     * history list.
     */
    public static class OTPInfo {
        private String OTP;
        private String playerID;
        private String region;
        private List<OTPAuthenticationHistory> OTPAuthenticationHistoryList;

        /**
         * Empty strings and an empty list form the fallback payload when requestOTPInfo finds no
         * underlying session, so listeners get no null fields on that path.
         */
        public OTPInfo() {
            this.OTP = new String();
            this.playerID = new String();
            this.region = new String();
            this.OTPAuthenticationHistoryList = new ArrayList<OTPAuthenticationHistory>();
        }

        public OTPInfo(String OTP, String playerID, String region, List<OTPAuthenticationHistory> OTPAuthenticationHistoryList) {
            this.OTP = OTP;
            this.playerID = playerID;
            this.region = region;
            this.OTPAuthenticationHistoryList = OTPAuthenticationHistoryList;
        }

        /**
         * The history list is rebuilt entry by entry into new OTPAuthenticationHistory objects in
         * the same order. A null argument leaves all fields null, unlike the no-arg constructor.
         */
        public OTPInfo(com.zalvovan.Session.OTPInfo otpInfo) {
            if (otpInfo != null) {
                this.OTP = otpInfo.getOTP();
                this.playerID = otpInfo.getPlayerID();
                this.region = otpInfo.getRegion();

                List<OTPAuthenticationHistory> optOtpAuthenticationHistoryList = new ArrayList<OTPAuthenticationHistory>();
                for (com.zalvovan.Session.OTPAuthenticationHistory history : otpInfo.getOTPAuthenticationHistoryList()) {
                    OTPAuthenticationHistory otpAuthenticationHistory = new OTPAuthenticationHistory(history);
                    optOtpAuthenticationHistoryList.add(otpAuthenticationHistory);
                }

                this.OTPAuthenticationHistoryList = optOtpAuthenticationHistoryList;
            }
        }

        public String getOTP() {
            return OTP;
        }

        public String getPlayerID() {
            return playerID;
        }

        public String getRegion() {
            return region;
        }

        public List<OTPAuthenticationHistory> getOTPAuthenticationHistoryList() {
            return OTPAuthenticationHistoryList;
        }

        public void setOTP(String OTP) {
            this.OTP = OTP;
        }

        public void setPlayerID(String playerID) {
            this.playerID = playerID;
        }

        public void setRegion(String region) {
            this.region = region;
        }

        public void  setOTPAuthenticationHistoryList(List<OTPAuthenticationHistory> oTPAuthenticationHistoryList) {
            OTPAuthenticationHistoryList = oTPAuthenticationHistoryList;
        }

        @Override
        public String toString() {
            // The list part is printed through the list's own toString, which calls each history
            // entry's toString.
            return "OTPInfo{OTP="+ OTP + ", PlayerID="+ playerID + ", Region="+ region + ", OTPAuthenticationHistoryList="+ OTPAuthenticationHistoryList + "}";
        }
    }


    /**
     * One history entry; creationDate is kept as the string the underlying session gives, with no
     * parsing.
     */
    public static class OTPAuthenticationHistory {
        private String gameCode;
        private String playerID;
        private String creationDate;

        public OTPAuthenticationHistory(String gameCode, String playerID, String creationDate) {
            this.gameCode = gameCode;
            this.playerID = playerID;
            this.creationDate = creationDate;
        }

        /**
         * A null argument leaves all three fields null.
         */
        public OTPAuthenticationHistory(com.zalvovan.Session.OTPAuthenticationHistory history) {
            if (history != null) {
                this.gameCode = history.getGameCode();
                this.playerID = history.getPlayerID();
                this.creationDate = history.getCreationDate();
            }
        }

        public String getGameCode(){
            return gameCode;
        }

        public String getPlayerID(){
            return playerID;
        }

        public String getCreationDate() {
            return creationDate;
        }

        public void setGameCode(String gameCode) {
            this.gameCode = gameCode;
        }

        public void setPlayerID(String playerID) {
            this.playerID = playerID;
        }

        public void setCreationDate(String creationDate) {
            this.creationDate = creationDate;
        }

        @Override
        public String toString() {
            return "OTPAuthenticationHistory{GameCode="+ gameCode + ", PlayerID="+ playerID + ", CreationDate="+ creationDate + "}";
        }
    }

    /**
     * Carries OTP entry failure data, a fail count and a retry time string, passed through from
     * the underlying session without checks. The fields are package-private, so other net.zalvovan
     * classes can read them directly.
     */
    public static class RestrictOTPInput {
        int failCount;
        String retryDateTime;

        /**
         * Zero failures and an empty retry time form the fallback value that requestOTPInfo and
         * copyPlayerIDWithOTP send when no underlying session exists.
         */
        public RestrictOTPInput() {
            failCount = 0;
            retryDateTime = new String();
        }

        public RestrictOTPInput(int failCount, String retryDateTime) {
            this.failCount = failCount;
            this.retryDateTime = retryDateTime;
        }

        /**
         * A null argument gives failCount 0 and retryDateTime null, not the empty string of the
         * no-arg constructor.
         */
        public RestrictOTPInput(com.zalvovan.Session.RestrictOTPInput restrictOTPInput) {
            if (restrictOTPInput != null) {
                failCount = restrictOTPInput.getFailCount();
                retryDateTime = restrictOTPInput.getRetryDateTime();
            }
        }

        public int getFailCount() {
            return failCount;
        }

        public void setFailCount(int failCount) {
            this.failCount = failCount;
        }

        public String getRetryDateTime() {
            return retryDateTime;
        }

        public void setRetryDateTime(String retryDateTime) {
            this.retryDateTime = retryDateTime;
        }

        @Override
        public String toString() {
            return "RestrictOTPInput{FailCount="+ failCount + ", RetryDateTime="+ retryDateTime + "}";
        }
    }

    /**
     * The list given to onSignIn is always empty on both of signIn's paths, but never null.
     */
    public interface SignInListener {
        void onSignIn(Result result, List<ChannelConnectOption> channelConnectOptionList);
    }

    /**
     * channel is null when the underlying callback gives a null name or when no underlying session
     * exists.
     */
    public interface ChannelSignInListener {
        void onChannelSignIn(Result result, Channel channel);
    }

    /**
     * The list is never null; it is empty when the underlying list is null or no session exists.
     */
    public interface ConnectToChannelListener {
        void onConnect(Result result, List<ChannelConnectOption> channelConnectOptionList);
    }

    public interface SelectChannelConnectOptionListener {
        void onSelect(Result result);
    }

    public interface DisconnectFromChannelListener {
        void onDisconnect(Result result);
    }

    /**
     * On the missing-session path, OTP is an empty string and the history list is empty.
     */
    public interface IssueOTPListener {
        void onIssue(Result result, String OTP, List<OTPAuthenticationHistory> OTPAuthenticationHistoryList);
    }

    /**
     * Both objects are always non-null; their fields are null when the underlying callback passed
     * null objects.
     */
    public interface RequestOTPInfoListener {
        void onReceived(Result result, OTPInfo OTPInfo, RestrictOTPInput restrictOTPInput);
    }

    /**
     * restrictOTPInput is always non-null, built by the no-arg constructor when no session exists.
     */
    public interface CopyPlayerIDWithOTPListener {
        void onCopy(Result result, RestrictOTPInput restrictOTPInput);
    }

    /**
     * Not final. issueOTP copies these three values into com.zalvovan.Session just before each
     * issue, so changes made before that call take effect on the next one.
     */
    public static int OTP_HISTORY_PERIOD = 30;
    public static int OTP_LENGTH = 8;
    public static int OTP_LIFE_CYCLE = 180;

    /**
     * Holder idiom: the instance is built when SessionHolder is first initialized, on the first
     * getInstance call that finds an underlying session. JVM class initialization runs once, so
     * all callers share one object.
     */
    private static class SessionHolder {
        static final Session instance = new Session();
    }

    /**
     * Returns null whenever the underlying session is absent, so a null check on the result also
     * tells whether the underlying session exists.
     */
    public static Session getInstance(){
        com.zalvovan.Session session = com.zalvovan.Session.getInstance();
        if (session == null) {
            return null;
        } else {
            return Session.SessionHolder.instance;
        }
    }

    /**
     * Forwards the Activity and returns the underlying boolean unchanged; nothing is stored here.
     */
    public static boolean createSession(Activity activity) {
        return com.zalvovan.Session.createSession(activity);
    }

    /**
     * No options are converted here, since the underlying sign-in callback carries only a Result.
     */
    public void signIn(final SignInListener listener) {
        com.zalvovan.Session session = com.zalvovan.Session.getInstance();
        if (session == null) {
            if (listener != null) {
                Result result = new Result(196610, "Activity is null");
                List<ChannelConnectOption> channelConnectOptionList = new ArrayList<ChannelConnectOption>();
                listener.onSignIn(result, channelConnectOptionList);
            }
            return;
        }

        // The plus-scope flag is copied into com.zalvovan.GooglePlus on every call, before sign-in
        // starts, so a changed GooglePlus.ADD_PLUS_SCOPE applies to the next sign-in.
        com.zalvovan.GooglePlus.setAddPlusScope(GooglePlus.ADD_PLUS_SCOPE);
        session.signIn(new com.zalvovan.Session.SignInListener() {
            @Override
            public void onSignIn(com.zalvovan.Result result) {
                if (listener != null) {
                    List<ChannelConnectOption> channelConnectOptionList = new ArrayList<ChannelConnectOption>();
                    listener.onSignIn(new Result(result), channelConnectOptionList);
                }
            }
        });
    }

    /**
     * Registers an adapter with the underlying session. A null listener still registers an
     * adapter, which then ignores callbacks. With no session, the listener gets one error call and
     * nothing is registered.
     */
    public void setChannelSignInListener(final ChannelSignInListener listener) {
        com.zalvovan.Session session = com.zalvovan.Session.getInstance();
        if (session == null) {
            if (listener != null) {
                Result result = new Result(196610, "Activity is null");
                listener.onChannelSignIn(result, null);
            }
            return;
        }

        session.setChannelSignInListener(new com.zalvovan.Session.ChannelSignInListener() {
            @Override
            public void onChannelSignIn(com.zalvovan.Result result, String channelName) {
                // A null channel name maps to a null Channel instead of being passed to valueOf.
                if (listener != null)
                    listener.onChannelSignIn(new Result(result), channelName == null ? null : Channel.valueOf(channelName));
            }
        });
    }

    /**
     * A null channel passes a null name through to the underlying call unchanged.
     */
    public void connectToChannel(Channel channel, final ConnectToChannelListener listener) {
        com.zalvovan.Session session = com.zalvovan.Session.getInstance();
        if (session == null) {
            if (listener != null) {
                Result result = new Result(196610, "Activity is null");
                List<ChannelConnectOption> channelConnectOptionList = new ArrayList<ChannelConnectOption>();
                listener.onConnect(result, channelConnectOptionList);
            }
            return;
        }

        String channelName = null;
        if (channel != null)
            channelName = channel.getValue();

        session.connectToChannel(channelName, new com.zalvovan.Session.ConnectToChannelListener() {
            @Override
            public void onConnect(com.zalvovan.Result result, List<com.zalvovan.Session.ChannelConnectOption> channelConnectOptions) {
                if (listener != null) {
                    // Each underlying option goes through the ChannelConnectOption copy
                    // constructor in order, so two underlying options yield a two-element list. A
                    // null list gives an empty one.
                    List<ChannelConnectOption> channelConnectOptionList = new ArrayList<ChannelConnectOption>();
                    if (channelConnectOptions != null) {
                        for (com.zalvovan.Session.ChannelConnectOption option : channelConnectOptions) {
                            ChannelConnectOption channelConnectOption = new ChannelConnectOption(option);
                            channelConnectOptionList.add(channelConnectOption);
                        }
                    }
                    listener.onConnect(new Result(result), channelConnectOptionList);
                }
            }
        });
    }

    /**
     * A null option is passed on as a null underlying option.
     */
    public void selectChannelConnectOption(ChannelConnectOption option, final SelectChannelConnectOptionListener listener) {
        com.zalvovan.Session session = com.zalvovan.Session.getInstance();
        if (session == null) {
            if (listener != null) {
                Result result = new Result(196610, "Activity is null");
                listener.onSelect(result);
            }
            return;
        }

        com.zalvovan.Session.ChannelConnectOption channelConnectOption = null;

        if (option != null) {
            // Reverse of the ChannelConnectOption copy constructor: the type is mapped by name
            // into the com.zalvovan enum, and the channel becomes its value string.
            com.zalvovan.Session.ChannelConnectOptionType type = com.zalvovan.Session.ChannelConnectOptionType.valueOf(option.getType().getName());
            String playerID = option.getPlayerID();
            String channelName = option.getChannel().getValue();
            String channelID = option.getChannelID();
            String region = option.getRegion();

            channelConnectOption = new com.zalvovan.Session.ChannelConnectOption(type ,playerID, channelName, channelID, region);
        }

        session.selectChannelConnectOption(channelConnectOption, new com.zalvovan.Session.SelectChannelConnectOptionListener() {
            @Override
            public void onSelect(com.zalvovan.Result result) {
                if (listener != null)
                    listener.onSelect(new Result(result));
            }
        });
    }

    /**
     * A null channel passes a null name to the underlying call.
     */
    public void disconnectFromChannel(Channel channel, final DisconnectFromChannelListener listener) {
        com.zalvovan.Session session = com.zalvovan.Session.getInstance();
        if (session == null) {
            if (listener != null) {
                Result result = new Result(196610, "Activity is null");
                listener.onDisconnect(result);
            }
            return;
        }

        String channelName = null;
        if (channel != null)
            channelName = channel.getValue();

        session.disconnectFromChannel(channelName, new com.zalvovan.Session.DisconnectFromChannelListener() {
            @Override
            public void onDisconnect(com.zalvovan.Result result) {
                if (listener != null)
                    listener.onDisconnect(new Result(result));
            }
        });
    }

    /**
     * The three OTP settings are written to static com.zalvovan.Session fields, so they apply
     * process-wide rather than per call.
     */
    public void issueOTP(final IssueOTPListener listener) {
        com.zalvovan.Session session = com.zalvovan.Session.getInstance();
        if (session == null) {
            if (listener != null) {
                Result result = new Result(196610, "Activity is null");
                listener.onIssue(result, new String(), new ArrayList<OTPAuthenticationHistory>());
            }
            return;
        }

        // Copied only after the session check, so with no session the underlying fields keep their
        // previous values.
        com.zalvovan.Session.OTP_HISTORY_PERIOD = OTP_HISTORY_PERIOD;
        com.zalvovan.Session.OTP_LENGTH = OTP_LENGTH;
        com.zalvovan.Session.OTP_LIFE_CYCLE = OTP_LIFE_CYCLE;

        session.issueOTP(new com.zalvovan.Session.IssueOTPListener() {
            @Override
            public void onIssue(com.zalvovan.Result result, String OTP, List<com.zalvovan.Session.OTPAuthenticationHistory> OTPAuthenticationHistorys) {
                if (listener != null) {
                    // Converts each history entry in order; a null underlying list yields an empty
                    // list rather than null.
                    List<OTPAuthenticationHistory> OTPAuthenticationHistoryList = new ArrayList<OTPAuthenticationHistory>();
                    if (OTPAuthenticationHistorys != null) {
                        for (com.zalvovan.Session.OTPAuthenticationHistory history : OTPAuthenticationHistorys) {
                            OTPAuthenticationHistory otpAuthenticationHistory = new OTPAuthenticationHistory(history);
                            OTPAuthenticationHistoryList.add(otpAuthenticationHistory);
                        }
                    }
                    listener.onIssue(new Result(result), OTP, OTPAuthenticationHistoryList);
                }
            }
        });
    }

    /**
     * The OTP string is passed down unchanged; no length check against OTP_LENGTH happens here.
     */
    public void requestOTPInfo(String OTP, final RequestOTPInfoListener listener) {
        com.zalvovan.Session session = com.zalvovan.Session.getInstance();
        if (session == null) {
            if (listener != null) {
                Result result = new Result(196610, "Activity is null");
                listener.onReceived(result, new OTPInfo(), new RestrictOTPInput());
            }
            return;
        }

        session.requestOTPInfo(OTP, new com.zalvovan.Session.RequestOTPInfoListener() {
            @Override
            public void onReceived(com.zalvovan.Result result, com.zalvovan.Session.OTPInfo otpInfo, com.zalvovan.Session.RestrictOTPInput restrictOTPInput) {
                // Both wrappers are built even when the underlying objects are null, which gives
                // objects with null fields rather than null references.
                if (listener != null)
                    listener.onReceived(new Result(result), new OTPInfo(otpInfo), new RestrictOTPInput(restrictOTPInput));
            }
        });
    }

    /**
     * The listener always receives a RestrictOTPInput, from the no-arg constructor when no session
     * exists or from the copy constructor otherwise.
     */
    public void copyPlayerIDWithOTP(String OTP, final CopyPlayerIDWithOTPListener listener) {
        com.zalvovan.Session session = com.zalvovan.Session.getInstance();
        if (session == null) {
            if (listener != null) {
                Result result = new Result(196610, "Activity is null");
                listener.onCopy(result, new RestrictOTPInput());
            }
            return;
        }

        session.copyPlayerIDWithOTP(OTP, new com.zalvovan.Session.CopyPlayerIDWithOTPListener() {
            @Override
            public void onCopy(com.zalvovan.Result result, com.zalvovan.Session.RestrictOTPInput restrictOTPInput) {
                if (listener != null)
                    listener.onCopy(new Result(result), new RestrictOTPInput(restrictOTPInput));
            }
        });
    }


    /**
     * This and the synchronous methods below read the underlying session without the null check
     * the async methods make, so they are meant to be called only after getInstance has returned
     * non-null.
     */
    public String getPlayerID() {
        com.zalvovan.Session session = com.zalvovan.Session.getInstance();
        return session.getPlayerID();
    }

    public String getGameToken() {
        com.zalvovan.Session session = com.zalvovan.Session.getInstance();
        return session.getGameToken();
    }

    /**
     * A null type returns null before the session is looked up. Otherwise the type's value string
     * selects com.zalvovan.CipherType by valueOf, and the result is wrapped in a new Cipher.
     */
    public Cipher getCipherData(CipherType cipherType) {
        Cipher cipher = null;

        if (cipherType == null)
            return null;

        com.zalvovan.Session session = com.zalvovan.Session.getInstance();

        com.zalvovan.Cipher tempCipher = session.getCipherData(com.zalvovan.CipherType.valueOf(cipherType.getValue()));
        cipher = new Cipher (tempCipher);

        return cipher;
    }

    /**
     * A null channel returns null without touching the session; otherwise the channel's value
     * string is the key passed down.
     */
    public String getChannelID(Channel channel) {
        if (channel == null)
            return null;

        com.zalvovan.Session session = com.zalvovan.Session.getInstance();
        return session.getChannelID(channel.getValue());
    }

    public void setRegion(String region) {
    }

    public String getRegion() {
        com.zalvovan.Session session = com.zalvovan.Session.getInstance();
        return session.getRegion();
    }

    public String getCountryCode() {
        com.zalvovan.Session session = com.zalvovan.Session.getInstance();
        return session.getCountryCode();
    }

    public String getJoinedCountryCode() {
        com.zalvovan.Session session = com.zalvovan.Session.getInstance();
        return session.getJoinedCountryCode();
    }

    public String getIPAddress() {
        com.zalvovan.Session session = com.zalvovan.Session.getInstance();
        return session.getIPAddress();
    }

    /**
     * setWorld, getWorld and removeWorld all forward to the same underlying session and keep no
     * world state here.
     */
    public void setWorld(String worldID) {
        com.zalvovan.Session session = com.zalvovan.Session.getInstance();
        session.setWorld(worldID);
    }

    public String getWorld() {
        com.zalvovan.Session session = com.zalvovan.Session.getInstance();
        return session.getWorld();
    }

    public void removeWorld() {
        com.zalvovan.Session session = com.zalvovan.Session.getInstance();
        session.removeWorld();
    }

    public void resetSession() {
        com.zalvovan.Session session = com.zalvovan.Session.getInstance();
        session.resetSession();
    }

    public void setActivity(Activity activity) {
        com.zalvovan.Session session = com.zalvovan.Session.getInstance();
        session.setActivity(activity);
    }

    /**
     * Each lifecycle and result method from here down forwards its arguments unchanged. The host
     * Activity has to call them from its own matching callbacks, since nothing else here passes
     * these events on.
     */
    public void onResume() {
        com.zalvovan.Session session = com.zalvovan.Session.getInstance();
        session.onResume();
    }

    public void onPause() {
        com.zalvovan.Session session = com.zalvovan.Session.getInstance();
        session.onPause();
    }

    public void onStop() {
        com.zalvovan.Session session = com.zalvovan.Session.getInstance();
        session.onStop();
    }

    public void onDestroy() {
        com.zalvovan.Session session = com.zalvovan.Session.getInstance();
        session.onDestroy();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        com.zalvovan.Session session = com.zalvovan.Session.getInstance();
        session.onConfigurationChanged(newConfig);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        com.zalvovan.Session session = com.zalvovan.Session.getInstance();
        session.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        com.zalvovan.Session session = com.zalvovan.Session.getInstance();
        session.onActivityResult(requestCode, resultCode, data);
    }

    public void onNewIntent(Intent intent) {
        com.zalvovan.Session session = com.zalvovan.Session.getInstance();
        session.onNewIntent(intent);
    }

    /**
     * Private, so getInstance is the only way to get the object.
     */
    private Session() { }
}
