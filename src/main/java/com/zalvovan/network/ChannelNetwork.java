package com.zalvovan.network;

import org.json.JSONArray;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The auth server's channel requests that the channel plug-ins make themselves (form posts, JSON
 * answers). Linking answers {"errorCode":0,"resultCode":200,"resultMessage":...}; the profile
 * lookup {"resultCode":200,"resultData":{"players":[{"playerId":...,idKey:channelID}]}}.
 */
public class ChannelNetwork {

    /**
     * Links the channel user channelID to the player: POST {authUrl}/players/{playerID}/channels/{channelCode}
     * with the channel's own fields (its access token). Updating a link moves it from another player.
     */
    public static void setChannel(Map<String, String> fields, String authUrl, String channelCode, String channelName, String gameCode,
                                  String playerID, String deviceKey, String channelID, String nmDeviceKey, HttpAsyncTask.HttpAsyncTaskListener listener) {
        Map<String, String> params = new LinkedHashMap<String, String>(fields);
        params.put("gameCode", gameCode);
        params.put("channelId", channelID);
        params.put("channelName", channelName);
        params.put("deviceKey", deviceKey);
        params.put("nmDeviceKey", nmDeviceKey);
        new HttpAsyncTask(authUrl + "/players/" + playerID + "/channels/" + channelCode, "POST").execute(params, listener);
    }

    /** The players linked to the given channel users: POST {authUrl}/channels/{channelCode}/profiles. */
    public static void profiles(String authUrl, String playerID, String channelCode, String gameCode, List profiles, String gameToken,
                                HttpAsyncTask.HttpAsyncTaskListener listener) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("gameCode", gameCode);
        params.put("playerId", playerID);
        params.put("gameToken", gameToken);
        params.put("profiles", profiles == null ? "[]" : new JSONArray(profiles).toString());
        new HttpAsyncTask(authUrl + "/channels/" + channelCode + "/profiles", "POST").execute(params, listener);
    }
}
