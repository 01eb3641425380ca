package com.zalvovan.storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The session's data kept on the device: the device key that identifies this install to the
 * server, and the players who agreed to the terms of service.
 */
public class SessionDataManager {
    private static final String PREFERENCES = "ZalvovanS.Session";
    private static final String KEY_DEVICE_KEY = "ZalvovanS.DeviceKey";
    private static final String KEY_AGREE_TERMS = "ZalvovanS.AgreeTermsOfService.";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /** The install's device key, made on first use. */
    public static String getDeviceKey(Context context) {
        String deviceKey = preferences(context).getString(KEY_DEVICE_KEY, null);
        if (deviceKey == null) {
            deviceKey = UUID.randomUUID().toString();
            preferences(context).edit().putString(KEY_DEVICE_KEY, deviceKey).apply();
        }
        return deviceKey;
    }

    /** Forgets the device key, so the next sign-in is a new player. */
    public static void removeDeviceKey(Context context) {
        preferences(context).edit().remove(KEY_DEVICE_KEY).apply();
    }

    /** Records when the player agreed to the terms of service. */
    public static void setAgreeTermsOfService(Context context, String playerID) {
        preferences(context).edit().putLong(KEY_AGREE_TERMS + playerID, System.currentTimeMillis()).apply();
    }

    /** Forgets every player's recorded agreement. */
    public static void removeAgreeTermsOfService(Context context) {
        SharedPreferences.Editor editor = preferences(context).edit();
        for (String key : preferences(context).getAll().keySet()) {
            if (key.startsWith(KEY_AGREE_TERMS))
                editor.remove(key);
        }
        editor.apply();
    }
}
