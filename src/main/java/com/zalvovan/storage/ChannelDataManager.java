package com.zalvovan.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Each channel's connected user ID and access token, kept on the device by channel name.
 */
public class ChannelDataManager {
    private static final String PREFERENCES = "ZalvovanS.Channel";
    private static final String KEY_ID = "ZalvovanS.ChannelID.";
    private static final String KEY_TOKEN = "ZalvovanS.ChannelToken.";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /** A null ID marks the channel as disconnected. */
    public static void setConnectedChannelID(Context context, String channelName, String channelID) {
        preferences(context).edit().putString(KEY_ID + channelName, channelID).apply();
    }

    public static String getConnectedChannelID(Context context, String channelName) {
        return preferences(context).getString(KEY_ID + channelName, null);
    }

    public static void setChannelToken(Context context, String channelName, String token) {
        preferences(context).edit().putString(KEY_TOKEN + channelName, token).apply();
    }

    public static String getChannelToken(Context context, String channelName) {
        return preferences(context).getString(KEY_TOKEN + channelName, null);
    }

    /** Forgets every channel's ID and token. */
    public static void clear(Context context) {
        preferences(context).edit().clear().apply();
    }
}
