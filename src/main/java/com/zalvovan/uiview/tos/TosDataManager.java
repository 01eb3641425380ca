package com.zalvovan.uiview.tos;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zalvovan.uiview.common.CommonWebViewDataManager;

/**
 * The terms kit's saved data: its version, each player's buy-limit level with its expiration
 * (-10 and -1 while none is saved), local LBS agreement and COPPA status.
 */
public class TosDataManager {

    private static SharedPreferences preferences;

    public static final String SETTING_FILENAME = "ZalvovanS.TermsOfService";
    public static final String KEY_VERSION = "ZalvovanS.TermsOfServiceVersion";
    public static final String KEY_BUY_LIMIT_LEVEL = "ZalvovanS.BuyLimitLevel.";
    public static final String KEY_BUY_LIMIT_EXPIRE = "ZalvovanS.BuyLimitExpire.";
    public static final String KEY_LBS_AGREEMENT = "ZalvovanS.LBSAgreement.";
    public static final String KEY_COPPA_STATUS = "ZalvovanS.CoppaStatus.";

    public static void setVersion(Context context, String version) {

        if (context == null)
            return;

        createPreference(context);

        SharedPreferences.Editor editor = preferences.edit();

        if (TextUtils.isEmpty(version))
            editor.remove(KEY_VERSION);
        else
            editor.putString(KEY_VERSION, version);

        editor.commit();
    }

    public static String getVersion(Context context) {

        if (context == null)
            return null;

        createPreference(context);

        return preferences.getString(KEY_VERSION, "1.0.0");
    }

    public static void createPreference(Context context) {

        if (preferences == null)
            preferences = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
    }

    public static void setBuyLimitLevel(Context context, String playerId, int level) {
        createPreference(context);
        preferences.edit().putInt(KEY_BUY_LIMIT_LEVEL + playerId, level).commit();
    }

    /** -10 (not found) when no level is saved for the player. */
    public static int getBuyLimitLevel(Context context, String playerId) {
        createPreference(context);
        return preferences.getInt(KEY_BUY_LIMIT_LEVEL + playerId, -10);
    }

    /** The time in milliseconds until which the saved level holds. */
    public static void setBuyLimitExpire(Context context, String playerId, long expire) {
        createPreference(context);
        preferences.edit().putLong(KEY_BUY_LIMIT_EXPIRE + playerId, expire).commit();
    }

    public static long getBuyLimitExpire(Context context, String playerId) {
        createPreference(context);
        return preferences.getLong(KEY_BUY_LIMIT_EXPIRE + playerId, -1);
    }

    /** Records when the player agreed to the location (LBS) terms. */
    public static void setLocalLBSAgreement(Context context, String playerId) {
        createPreference(context);
        preferences.edit().putLong(KEY_LBS_AGREEMENT + playerId, System.currentTimeMillis()).commit();
    }

    public static void setCoppaStatus(Context context, String playerId, int status) {
        createPreference(context);
        preferences.edit().putInt(KEY_COPPA_STATUS + playerId, status).commit();
    }

    /** 0 (not asked yet) when no status is saved for the player. */
    public static int getCoppaStatus(Context context, String playerId) {
        createPreference(context);
        return preferences.getInt(KEY_COPPA_STATUS + playerId, 0);
    }

    /** The common web view's version, which the terms kit's web pages carry in their user agent. */
    public static String getCommonWebViewVersion(Context context) {
        return CommonWebViewDataManager.getVersion(context);
    }
}
