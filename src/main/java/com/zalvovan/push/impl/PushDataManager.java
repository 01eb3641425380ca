package com.zalvovan.push.impl;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * What push keeps on the device: the push settings of this install, the allow flag that the terms
 * dialog saves per player until the device registration hands it to the server, the per-id use
 * flags and the scheduled local notifications.
 */
public class PushDataManager {

    public static final String SETTING_FILENAME = "ZalvovanS.Push";

    private static final String KEY_ALLOW_FLAG = "ZalvovanS.PushAllowFlag.";
    private static final String KEY_USE = "ZalvovanS.UsePush.";
    private static final String KEY_LOCAL_NOTIFICATION = "ZalvovanS.LocalNotification.";
    private static final String KEY_LAST_LOCAL_NOTIFICATION_ID = "ZalvovanS.LastLocalNotificationID";
    private static final String KEY_REGISTERED_PLAYER_ID = "ZalvovanS.RegisteredPlayerID";

    private final SharedPreferences preferences;

    public PushDataManager(Context context) {
        preferences = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
    }

    public void savePushAllowFlag(String playerID, int flag) {
        preferences.edit().putInt(KEY_ALLOW_FLAG + playerID, flag).commit();
    }

    /** The flag saved for the player, or 0 when there is none. */
    public int getPushAllowFlag(String playerID) {
        return preferences.getInt(KEY_ALLOW_FLAG + playerID, 0);
    }

    public void removePushAllowFlag(String playerID) {
        preferences.edit().remove(KEY_ALLOW_FLAG + playerID).commit();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void setBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).commit();
    }

    public String getRegisteredPlayerID() {
        return preferences.getString(KEY_REGISTERED_PLAYER_ID, null);
    }

    public void setRegisteredPlayerID(String playerID) {
        preferences.edit().putString(KEY_REGISTERED_PLAYER_ID, playerID).commit();
    }

    /** Whether notifications of the id are posted; true until set otherwise. */
    public boolean getUse(int id) {
        return preferences.getBoolean(KEY_USE + id, true);
    }

    public void setUse(int id, boolean use) {
        preferences.edit().putBoolean(KEY_USE + id, use).commit();
    }

    /** The ids whose use was set, in ascending order. */
    public List<Integer> getUseIDs() {
        return ids(KEY_USE);
    }

    /** A new local notification id: 1, 2, 3, ... */
    public synchronized int nextLocalNotificationID() {
        int id = preferences.getInt(KEY_LAST_LOCAL_NOTIFICATION_ID, 0) + 1;
        preferences.edit().putInt(KEY_LAST_LOCAL_NOTIFICATION_ID, id).commit();
        return id;
    }

    public void setLocalNotification(int id, String json) {
        preferences.edit().putString(KEY_LOCAL_NOTIFICATION + id, json).commit();
    }

    /** The scheduled local notification's JSON, or null. */
    public String getLocalNotification(int id) {
        return preferences.getString(KEY_LOCAL_NOTIFICATION + id, null);
    }

    public void removeLocalNotification(int id) {
        preferences.edit().remove(KEY_LOCAL_NOTIFICATION + id).commit();
    }

    public List<Integer> getLocalNotificationIDs() {
        return ids(KEY_LOCAL_NOTIFICATION);
    }

    private List<Integer> ids(String prefix) {
        List<Integer> ids = new ArrayList<Integer>();
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            if (entry.getKey().startsWith(prefix))
                ids.add(Integer.parseInt(entry.getKey().substring(prefix.length())));
        }
        Collections.sort(ids);
        return ids;
    }
}
