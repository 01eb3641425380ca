/*
 * Bridges authentication calls from Unity into Auth. Each of the three credential methods parses
 * the authParams JSON string into a map, wraps it with the channel code, channel key and user id
 * in a Credential, and passes it to a new Auth instance along with UnityPlayer.currentActivity.
 * Results arrive later through a listener that builds an NMGMessage keyed by the caller's
 * handlerNum and hands it to NMGUnityPlayer.sendMessage, so Unity matches each reply to its
 * request by that number. nmg_auth_getCurrentPlayer is the one synchronous call and returns the
 * player directly as a JSON string.
 */
package com.zalvovan.unity;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.auth.Auth;
import com.zalvovan.auth.Credential;
import com.zalvovan.auth.LinkedState;
import com.zalvovan.auth.Player;
import com.zalvovan.util.Utils;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NMGAuthUnity {
    private static final String TAG = NMGAuthUnity.class.getSimpleName();

    public static void nmg_auth_fetchLinkedStateWithCredential(int channelCode, String channelKey, String userId, String authParams, final int handlerNum) {
        // authParams is masked as *** in the log, while channel code, channel key and user id are
        // logged in full.
        Log.i(TAG, "nmg_auth_fetchLinkedStateWithCredential(channelCode: " + channelCode + ", channelKey: " + channelKey + ", userID: " + userId + ", authParams: ***)");
        Map<String, Object> authParamsMap;
        try {
            authParamsMap = Utils.toMap(new JSONObject(authParams));
        } catch (JSONException e) {
            e.printStackTrace();
            authParamsMap = new HashMap<>();
        }
        Credential credential = new Credential(channelCode, channelKey, userId, authParamsMap);
        // handlerNum is final so the anonymous listener can capture it, and it is the only thing
        // tying this asynchronous reply back to the Unity request.
        new Auth().fetchLinkedStateWithCredential(UnityPlayer.currentActivity, credential, new Auth.FetchLinkedStateListener() {
            @Override
            public void onFetch(Result result, LinkedState linkedState, Player linkedPlayer) {
                NMGMessage message = new NMGMessage(handlerNum, result);
                // linkedState is sent as its enum ordinal, so the receiving side must keep the
                // same constant order as LinkedState. The player key is added only when a linked
                // player is returned.
                message.put("linkedState", linkedState.ordinal());
                if (linkedPlayer != null) {
                    message.put("player", linkedPlayer.toJSONObject());
                }
                NMGUnityPlayer.sendMessage(message);
            }
        });
    }

    public static void nmg_auth_linkWithCredential(int channelCode, String channelKey, String userId, String authParams, final int handlerNum) {
        Log.i(TAG, "nmg_auth_linkWithCredential(channelCode: " + channelCode + ", channelKey: " + channelKey + ", userID: " + userId + ", authParams: ***)");
        Map<String, Object> authParamsMap;
        try {
            authParamsMap = Utils.toMap(new JSONObject(authParams));
        } catch (JSONException e) {
            e.printStackTrace();
            authParamsMap = new HashMap<>();
        }
        Credential credential = new Credential(channelCode, channelKey, userId, authParamsMap);
        new Auth().linkWithCredential(UnityPlayer.currentActivity, credential, new Auth.LinkListener() {
            @Override
            public void onLink(Result result) {
                NMGMessage message = new NMGMessage(handlerNum, result);
                NMGUnityPlayer.sendMessage(message);
            }
        });
    }

    public static void nmg_auth_loadWithCredential(int channelCode, String channelKey, String userId, String authParams, final int handlerNum) {
        Log.i(TAG, "nmg_auth_loadWithCredential(channelCode: " + channelCode + ", channelKey: " + channelKey + ", userID: " + userId + ", authParams: ***)");
        Map<String, Object> authParamsMap;
        try {
            authParamsMap = Utils.toMap(new JSONObject(authParams));
        } catch (JSONException e) {
            e.printStackTrace();
            authParamsMap = new HashMap<>();
        }
        Credential credential = new Credential(channelCode, channelKey, userId, authParamsMap);
        new Auth().loadWithCredential(UnityPlayer.currentActivity, credential, new Auth.LoadListener() {
            @Override
            public void onLoad(Result result) {
                NMGMessage message = new NMGMessage(handlerNum, result);
                NMGUnityPlayer.sendMessage(message);
            }
        });
    }

    public static String nmg_auth_getCurrentPlayer() {
        Log.i(TAG, "nmg_auth_getCurrentPlayer");
        Player player = new Auth().getCurrentPlayer(UnityPlayer.currentActivity);
        // Unity receives the player in its JSON form, and the same string is logged before it is
        // returned.
        String data = player.toJSONObject().toString();
        Log.i(TAG, "Player: " + data);
        return data;
    }
}
