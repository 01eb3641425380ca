/*
 * Static entry points forward each call to the Session singleton. When a nonzero handler number is
 * given, each asynchronous result is wrapped in an NMGMessage tagged with that number and handed
 * to NMGUnityPlayer.sendMessage; a handler number of 0 means the Session call gets a null listener
 * instead (the asynchronous createSession overload has no such check). Channels cross this
 * boundary as integer codes and are mapped to and from the channel names registered in
 * ChannelManager by parsing each channel's code string. Option types and cipher types also arrive
 * as integers and are mapped to SDK enums with fixed fallbacks. Only the createSession overloads
 * set the game object on NMGUnityPlayer.
 */
package com.zalvovan.unity;

import android.util.Log;

import com.zalvovan.Cipher;
import com.zalvovan.CipherType;
import com.zalvovan.Result;
import com.zalvovan.Session;
import com.zalvovan.core.ChannelManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NMGSessionUnity {
    private static final String TAG = NMGSessionUnity.class.getSimpleName();

    /**
     * The game object is stored before the session is created, and the boolean from
     * Session.createSession is returned as is, with no message sent.
     */
    public static boolean nmg_session_createSession(String gameObject) {
        Log.d(TAG, "nmg_session_createSession");

        NMGUnityPlayer.setGameObject(gameObject);
        return Session.createSession(NMGUnityPlayer.getCurrentActivity());
    }

    /**
     * Unlike the other asynchronous methods there is no zero check here, so a listener is always
     * passed and every completion is forwarded with handlerNum, even when it is 0.
     */
    public static void nmg_session_createSession(String gameObject, final int handlerNum) {
        Log.d(TAG, "nmg_session_createSession (handlerNum: " + handlerNum + ")");

        NMGUnityPlayer.setGameObject(gameObject);
        Session.createSession(NMGUnityPlayer.getCurrentActivity(), new Session.CreateSessionListener() {
            @Override
            public void onComplete(Result result) {
                NMGUnityPlayer.sendMessage(new NMGMessage(handlerNum, result));
            }
        });
    }

    /**
     * A handlerNum of 0 passes null to setChannelSignInListener; any other value sets a listener
     * that forwards each sign-in event with that number.
     */
    public static void nmg_session_setChannelSignIn(final int handlerNum) {
        com.zalvovan.Log.i(TAG, "nmg_session_setChannelSignIn");

        if ( handlerNum == 0 )
            Session.getInstance().setChannelSignInListener(null);
        else
            Session.getInstance().setChannelSignInListener(new Session.ChannelSignInListener() {
                @Override
                public void onChannelSignIn(Result result, String channel) {
                    NMGMessage message = new NMGMessage(handlerNum, result);
                    // The SDK reports the channel by name, but Unity works with numeric codes, so
                    // the name is converted here. A missing or unregistered channel sends no
                    // code; this throws if the channel's code is not numeric.
                    if ( channel != null && ChannelManager.getInstance().getChannel(channel) != null )
                        message.put("channelCode", NMGSessionUnity.getChannelCode(channel));
                    NMGUnityPlayer.sendMessage(message);
                }
            });

    }

    /**
     * With handlerNum 0 the sign-in still runs, but with a null listener, so no message is sent.
     */
    public static void nmg_session_signIn(final int handlerNum) {
        com.zalvovan.Log.i(TAG, "nmg_session_signIn");

        if ( handlerNum == 0 )
            Session.getInstance().signIn(null);
        else
            Session.getInstance().signIn(new Session.SignInListener() {
                @Override
                public void onSignIn(Result result) {
                    NMGUnityPlayer.sendMessage(new NMGMessage(handlerNum, result));
                }
            });
    }

    /**
     * The code is resolved to a name on the calling thread, and the SDK call is posted through
     * runOnUiThread in both branches, so it may run after this method returns. If no registered
     * channel has the code, channelName is null and null is what connectToChannel receives.
     */
    public static void nmg_session_connectToChannel(int channelCode, final int handlerNum) {
        com.zalvovan.Log.i(TAG, "nmg_session_connectToChannel (channelCode: " + channelCode + ")");

        // Declared final so that the Runnables below can capture it.
        final String channelName = NMGSessionUnity.getChannelName(channelCode);

        if ( handlerNum == 0 ) {
            NMGUnityPlayer.getCurrentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Session.getInstance().connectToChannel(channelName, null);
                }
            });
        } else {
            NMGUnityPlayer.getCurrentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Session.getInstance().connectToChannel(channelName, new Session.ConnectToChannelListener() {
                        @Override
                        public void onConnect(Result result, List<Session.ChannelConnectOption> channelConnectOptionList) {
                            NMGMessage message = new NMGMessage(handlerNum, result);

                            // The list stays null when the SDK gives none, so the message carries
                            // null under channelConnectOptionList; an empty SDK list gives an
                            // empty list instead.
                            List<Map<String, Object>> optionList = null;
                            if ( channelConnectOptionList != null ) {
                                optionList = new ArrayList<>();

                                for ( Session.ChannelConnectOption option : channelConnectOptionList ) {
                                    Map<String, Object> optionMap = new HashMap<>();
                                    // The option type is sent as the enum's getValue(), and the
                                    // channel name is turned back into its numeric code with
                                    // getChannelCode, so the caller sees the same code form it
                                    // passed in.
                                    optionMap.put("type", option.getType().getValue());
                                    optionMap.put("playerId", option.getPlayerID());
                                    optionMap.put("channelCode", NMGSessionUnity.getChannelCode(option.getChannelName()));
                                    optionMap.put("channelId", option.getChannelID());
                                    optionMap.put("region", option.getRegion());

                                    optionList.add(optionMap);
                                }
                            }

                            message.put("channelConnectOptionList", optionList);

                            NMGUnityPlayer.sendMessage(message);
                        }
                    });
                }
            });
        }
    }

    /**
     * Rebuilds a ChannelConnectOption from flat arguments, the reverse of the maps built in
     * connectToChannel. For example, type 2 with a registered channel's code gives
     * LoadChannelConnection with that channel's name; an unknown channel code gives a null channel
     * name.
     */
    public static void nmg_session_selectChannelConnectOption(int type, int channelCode, String playerId, String channelId,
                                                              String region, final int handlerNum) {
        com.zalvovan.Log.i(TAG, "nmg_session_selectChannelConnectOption(type: " + type + ", channelCode: " + channelCode + ", playerId: " + playerId + ", channelId: " + channelId + ", region: " + region + ")");

        // Type numbers other than 1, 2 and 3 fall back to Cancel.
        Session.ChannelConnectOptionType optionType = NMGSessionUnity.getChannelConnectOptionType(type);
        Session.ChannelConnectOption option = new Session.ChannelConnectOption(optionType, playerId, NMGSessionUnity.getChannelName(channelCode), channelId, region);

        if ( handlerNum == 0 ) {
            Session.getInstance().selectChannelConnectOption(option, null);
        } else {
            Session.getInstance().selectChannelConnectOption(option, new Session.SelectChannelConnectOptionListener() {
                @Override
                public void onSelect(Result result) {
                    NMGUnityPlayer.sendMessage(new NMGMessage(handlerNum, result));
                }
            });
        }
    }

    /**
     * The channel code is resolved in each branch; an unmatched code passes a null name to
     * disconnectFromChannel.
     */
    public static void nmg_session_disconnectFromChannel(int channelCode, final int handlerNum) {
        com.zalvovan.Log.i(TAG, "nmg_session_disconnectFromChannel (channelCode: " + channelCode + ")");

        if ( handlerNum == 0 ) {
            Session.getInstance().disconnectFromChannel(NMGSessionUnity.getChannelName(channelCode), null);
        } else {
            Session.getInstance().disconnectFromChannel(NMGSessionUnity.getChannelName(channelCode), new Session.DisconnectFromChannelListener() {
                @Override
                public void onDisconnect(Result result) {
                    NMGUnityPlayer.sendMessage(new NMGMessage(handlerNum, result));
                }
            });
        }
    }

    /**
     * The message carries the issued otp and the authentication history, each history entry
     * flattened to gameCode, playerId and creationDate.
     */
    public static void nmg_session_issueOTP(final int handlerNum) {
        com.zalvovan.Log.i(TAG, "nmg_session_issueOTP");

        if ( handlerNum == 0 ) {
            Session.getInstance().issueOTP(null);
        } else {
            Session.getInstance().issueOTP(new Session.IssueOTPListener() {
                @Override
                public void onIssue(Result result, String otp, List<Session.OTPAuthenticationHistory> otpAuthenticationHistoryList) {
                    NMGMessage message = new NMGMessage(handlerNum, result);
                    message.put("otp", otp);

                    // A null history from the SDK is sent as null, not as an empty list.
                    List<Map<String, Object>> otpAuthenticationHistoryMapList = null;
                    if ( otpAuthenticationHistoryList != null ) {
                        otpAuthenticationHistoryMapList = new ArrayList<>();

                        for ( Session.OTPAuthenticationHistory otpAuthenticationHistory : otpAuthenticationHistoryList ) {
                            Map<String, Object> map = new HashMap<>();
                            map.put("gameCode", otpAuthenticationHistory.getGameCode());
                            map.put("playerId", otpAuthenticationHistory.getPlayerID());
                            map.put("creationDate", otpAuthenticationHistory.getCreationDate());

                            otpAuthenticationHistoryMapList.add(map);
                        }
                    }

                    message.put("otpAuthenticationHistoryList", otpAuthenticationHistoryMapList);

                    NMGUnityPlayer.sendMessage(message);
                }
            });
        }
    }

    /**
     * The otpInfo and restrictOTPInput arguments are handled independently: each is sent as a map
     * when present and as null when absent, so a message may carry either, both or neither.
     */
    public static void nmg_session_requestOTPInfo(String otp, final int handlerNum) {
        com.zalvovan.Log.i(TAG, "nmg_session_requestOTPInfo");

        if ( handlerNum == 0 ) {
            Session.getInstance().requestOTPInfo(otp, null);
        } else {
            Session.getInstance().requestOTPInfo(otp, new Session.RequestOTPInfoListener() {
                @Override
                public void onReceived(Result result, Session.OTPInfo otpInfo, Session.RestrictOTPInput restrictOTPInput) {
                    NMGMessage message = new NMGMessage(handlerNum, result);

                    Map<String, Object> otpInfoMap = null;
                    if ( otpInfo != null ) {
                        otpInfoMap = new HashMap<>();
                        otpInfoMap.put("otp", otpInfo.getOTP());
                        otpInfoMap.put("playerId", otpInfo.getPlayerID());
                        otpInfoMap.put("region", otpInfo.getRegion());

                        // The history list is nested inside the otpInfo map here, rather than
                        // sitting at the top level of the message as in issueOTP.
                        List<Map<String, Object>> otpAuthenticationHistoryMapList = null;
                        List<Session.OTPAuthenticationHistory> otpAuthenticationHistoryList = otpInfo.getOTPAuthenticationHistoryList();
                        if ( otpAuthenticationHistoryList != null ) {
                            otpAuthenticationHistoryMapList = new ArrayList<>();

                            for ( Session.OTPAuthenticationHistory otpAuthenticationHistory : otpAuthenticationHistoryList ) {
                                Map<String, Object> map = new HashMap<>();
                                map.put("gameCode", otpAuthenticationHistory.getGameCode());
                                map.put("playerId", otpAuthenticationHistory.getPlayerID());
                                map.put("creationDate", otpAuthenticationHistory.getCreationDate());

                                otpAuthenticationHistoryMapList.add(map);
                            }
                        }
                        otpInfoMap.put("otpAuthenticationHistoryList", otpAuthenticationHistoryMapList);
                    }
                    message.put("otpInfo", otpInfoMap);

                    // failCount and retryDateTime are copied as the SDK returns them, with no
                    // conversion.
                    Map<String, Object> restrictOTPInputMap = null;
                    if ( restrictOTPInput != null ) {
                        restrictOTPInputMap = new HashMap<>();
                        restrictOTPInputMap.put("failCount", restrictOTPInput.getFailCount());
                        restrictOTPInputMap.put("retryDateTime", restrictOTPInput.getRetryDateTime());
                    }
                    message.put("restrictOTPInput", restrictOTPInputMap);

                    NMGUnityPlayer.sendMessage(message);
                }
            });
        }
    }

    /**
     * Apart from the Result, only restrictOTPInput is sent back, as a map or as null.
     */
    public static void nmg_session_copyPlayerIdWithOTP(String otp, final int handlerNum) {
        com.zalvovan.Log.i(TAG, "nmg_session_copyPlayerIdWithOTP");

        if ( handlerNum == 0 ) {
            Session.getInstance().copyPlayerIDWithOTP(otp, null);
        } else {
            Session.getInstance().copyPlayerIDWithOTP(otp, new Session.CopyPlayerIDWithOTPListener() {
                @Override
                public void onCopy(Result result, Session.RestrictOTPInput restrictOTPInput) {
                    NMGMessage message = new NMGMessage(handlerNum, result);

                    Map<String, Object> restrictOTPInputMap = null;
                    if ( restrictOTPInput != null ) {
                        restrictOTPInputMap = new HashMap<>();
                        restrictOTPInputMap.put("failCount", restrictOTPInput.getFailCount());
                        restrictOTPInputMap.put("retryDateTime", restrictOTPInput.getRetryDateTime());
                    }
                    message.put("restrictOTPInput", restrictOTPInputMap);

                    NMGUnityPlayer.sendMessage(message);
                }
            });
        }
    }

    public static void nmg_session_resetSession() {
        com.zalvovan.Log.i(TAG, "nmg_session_resetSession");
        Session.getInstance().resetSession();
    }

    public static String nmg_session_getPlayerId() {
        com.zalvovan.Log.i(TAG, "nmg_session_getPlayerId");
        return Session.getInstance().getPlayerID();
    }

    public static String nmg_session_getGameToken() {
        com.zalvovan.Log.i(TAG, "nmg_session_getGameToken");
        return Session.getInstance().getGameToken();
    }

    /**
     * The number is first mapped to a CipherType. When Session returns no cipher, null is
     * returned. Otherwise the result is a JSON string with the key and initial vector. If a put
     * throws JSONException, the trace is printed and the object is still returned with whatever
     * keys were added before the failure.
     */
    public static String nmg_session_getCipherData(int cipherTypeNum) {
        com.zalvovan.Log.i(TAG, "nmg_session_getCipherData (cipherTypeNum: " + cipherTypeNum + ")");

        CipherType cipherType = NMGSessionUnity.getCipherType(cipherTypeNum);
        Cipher cipher = Session.getInstance().getCipherData(cipherType);

        if ( cipher != null ) {
            JSONObject jsonObject = new JSONObject();

            try {
                // This echoes the caller's number, not the resolved type. For example, 7 resolves
                // to RC4_40, but the JSON still says 7.
                jsonObject.put("cipherTypeNum", cipherTypeNum);
                jsonObject.put("secretKey", cipher.getSecretKey());
                jsonObject.put("aesInitialVector", cipher.getAESInitialVector());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return jsonObject.toString();
        }

        return null;
    }

    /**
     * An unmatched code resolves to null, and that null is passed to getChannelID.
     */
    public static String nmg_session_getChannelId(int channelCode) {
        com.zalvovan.Log.i(TAG, "nmg_session_getChannelId (channelCode: " + channelCode + ")");
        return Session.getInstance().getChannelID(NMGSessionUnity.getChannelName(channelCode));
    }

    public static String nmg_session_getCountryCode() {
        com.zalvovan.Log.i(TAG, "nmg_session_getCountryCode");
        return Session.getInstance().getCountryCode();
    }

    public static String nmg_session_getJoinedCountryCode() {
        com.zalvovan.Log.i(TAG, "nmg_session_joinedCountryCode");
        return Session.getInstance().getJoinedCountryCode();
    }

    public static String nmg_session_getIPAddress() {
        com.zalvovan.Log.i(TAG, "nmg_session_getIpAddress");
        return Session.getInstance().getIPAddress();
    }

    public static String nmg_session_getRegion() {
        com.zalvovan.Log.i(TAG, "nmg_session_getRegion");
        return Session.getInstance().getRegion();
    }

    public static void nmg_session_setWorld(String worldId){
        com.zalvovan.Log.i(TAG, "nmg_session_setWorld (worldId: " + worldId + ")");
        Session.getInstance().setWorld(worldId);
    }

    public static String nmg_session_getWorld(){
        com.zalvovan.Log.i(TAG, "nmg_session_getWorld");
        return Session.getInstance().getWorld();
    }

    public static void nmg_session_removeWorld(){
        com.zalvovan.Log.i(TAG, "nmg_session_removeWorld");
        Session.getInstance().removeWorld();
    }

    public static String nmg_session_getConnectedChannelsByAuthServer() {
        com.zalvovan.Log.i(TAG, "nmg_session_getConnectedChannelsByAuthServer");
        return Session.getInstance().getConnectedChannelsByAuthServer();
    }

    /**
     * Linear scan over the registered channel keys, parsing each channel's code string as an int
     * and keeping the first key whose code equals channelCode. For example, with codes "1" and "2"
     * registered, channelCode 2 returns the key whose code is "2". Returns null when nothing
     * matches. A non-numeric code reached before the match throws NumberFormatException.
     */
    private static String getChannelName(int channelCode) {
        String channelName = null;

        ChannelManager channelManager = ChannelManager.getInstance();
        for (String key : channelManager.getChannelKeys()) {
            if (channelCode == Integer.parseInt(channelManager.getChannel(key).getCode())) {
                channelName = key;
                break;
            }
        }

        return channelName;
    }

    /**
     * The inverse of getChannelName. It throws NumberFormatException when the stored code is not
     * numeric.
     */
    private static int getChannelCode(String channelName) {
        return Integer.parseInt(ChannelManager.getInstance().getChannel(channelName).getCode());
    }

    /**
     * This maps Unity's numeric option type to the SDK enum. Only 0 to 3 are recognised, and
     * every other value becomes Cancel.
     */
    private static Session.ChannelConnectOptionType getChannelConnectOptionType(int optionTypeNum) {
        Session.ChannelConnectOptionType optionType = Session.ChannelConnectOptionType.Cancel;

        switch (optionTypeNum) {
            case 0:
                optionType = Session.ChannelConnectOptionType.Cancel;
                break;
            case 1:
                optionType = Session.ChannelConnectOptionType.UpdateChannelConnection;
                break;
            case 2:
                optionType = Session.ChannelConnectOptionType.LoadChannelConnection;
                break;
            case 3:
                optionType = Session.ChannelConnectOptionType.CreateChannelConnection;
                break;
            default:
                break;
        }

        return optionType;
    }

    /**
     * Only 1 selects AES_128_CBC; 0 and every other number, for example 2 or -1, give RC4_40.
     */
    private static CipherType getCipherType(int cipherTypeNum) {
        CipherType cipherType = CipherType.RC4_40;

        if ( cipherTypeNum == 0 )
            cipherType = CipherType.RC4_40;
        else if ( cipherTypeNum == 1 )
            cipherType = CipherType.AES_128_CBC;

        return cipherType;
    }
}
