package com.zalvovan.uiview.tos;

import android.content.Context;

import com.zalvovan.storage.KitPreferences;
import com.zalvovan.uiview.common.CommonWebViewDataManager;

/**
 * The terms kit's saved data: its version, each player's buy-limit level with its expiration
 * (-10 and -1 while none is saved), local LBS agreement and COPPA status.
 */
public class TosDataManager {

    public static final String SETTING_FILENAME = "ZalvovanS.TermsOfService";
    public static final String KEY_VERSION = "ZalvovanS.TermsOfServiceVersion";
    public static final String KEY_BUY_LIMIT_LEVEL = "ZalvovanS.BuyLimitLevel.";
    public static final String KEY_BUY_LIMIT_EXPIRE = "ZalvovanS.BuyLimitExpire.";
    public static final String KEY_LBS_AGREEMENT = "ZalvovanS.LBSAgreement.";
    public static final String KEY_COPPA_STATUS = "ZalvovanS.CoppaStatus.";

    private static final KitPreferences store = new KitPreferences(SETTING_FILENAME, KEY_VERSION);

    public static void setVersion(Context context, String version) {
        store.setVersion(context, version);
    }

    public static String getVersion(Context context) {
        return store.getVersion(context);
    }

    public static void setBuyLimitLevel(Context context, String playerId, int level) {
        store.open(context).edit().putInt(KEY_BUY_LIMIT_LEVEL + playerId, level).commit();
    }

    /** -10 (not found) when no level is saved for the player. */
    public static int getBuyLimitLevel(Context context, String playerId) {
        return store.open(context).getInt(KEY_BUY_LIMIT_LEVEL + playerId, -10);
    }

    /** The time in milliseconds until which the saved level holds. */
    public static void setBuyLimitExpire(Context context, String playerId, long expire) {
        store.open(context).edit().putLong(KEY_BUY_LIMIT_EXPIRE + playerId, expire).commit();
    }

    public static long getBuyLimitExpire(Context context, String playerId) {
        return store.open(context).getLong(KEY_BUY_LIMIT_EXPIRE + playerId, -1);
    }

    /** Records when the player agreed to the location (LBS) terms. */
    public static void setLocalLBSAgreement(Context context, String playerId) {
        store.open(context).edit().putLong(KEY_LBS_AGREEMENT + playerId, System.currentTimeMillis()).commit();
    }

    public static void setCoppaStatus(Context context, String playerId, int status) {
        store.open(context).edit().putInt(KEY_COPPA_STATUS + playerId, status).commit();
    }

    /** 0 (not asked yet) when no status is saved for the player. */
    public static int getCoppaStatus(Context context, String playerId) {
        return store.open(context).getInt(KEY_COPPA_STATUS + playerId, 0);
    }

    /** The common web view's version, which the terms kit's web pages carry in their user agent. */
    public static String getCommonWebViewVersion(Context context) {
        return CommonWebViewDataManager.getVersion(context);
    }
}
