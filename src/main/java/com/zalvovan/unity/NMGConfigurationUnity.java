/*
 * Gives Unity get and set access to SDK settings held in Configuration and Session. Every accessor
 * first calls setActivity, which hands ActivityManager the current Unity activity only when it has
 * none yet, so whichever accessor Unity calls first also supplies the activity. Most accessors
 * forward straight to Configuration methods. The OTP values and the notice title bar flag are
 * instead read and written as static fields. Language crosses the boundary as a fixed integer
 * code, and SDK type crosses as a string.
 */
package com.zalvovan.unity;

import android.util.Log;

import com.zalvovan.Configuration;
import com.zalvovan.Session;
import com.zalvovan.core.ActivityManager;

public class NMGConfigurationUnity {
    private static final String TAG = NMGConfigurationUnity.class.getSimpleName();
    public static final String VERSION = "4.8.1.1";

    public static String nmg_configuration_getSDKVersion() {
        setActivity();
        return Configuration.getSDKVersion();
    }

    public static String nmg_configuration_getGameCode() {
        setActivity();
        return Configuration.getGameCode();
    }

    public static void nmg_configuration_setGameCode(String gameCode) {
        setActivity();
        Configuration.setGameCode(gameCode);
    }

    public static String nmg_configuration_getZone() {
        setActivity();
        return Configuration.getZone();
    }

    public static void nmg_configuration_setZone(String zone) {
        setActivity();
        Configuration.setZone(zone);
    }

    public static String nmg_configuration_getMarket() {
        setActivity();
        return Configuration.getMarket();
    }

    public static void nmg_configuration_setMarket(String market) {
        setActivity();
        Configuration.setMarket(market);
    }

    public static boolean nmg_configuration_getUseLog() {
        setActivity();
        return Configuration.getUseLog();
    }

    public static void nmg_configuration_setUseLog(boolean useLog) {
        setActivity();
        Configuration.setUseLog(useLog);
    }

    public static int nmg_configuration_getHttpTimeOutSec() {
        setActivity();
        return Configuration.getHttpTimeOutSec();
    }

    public static void nmg_configuration_setHttpTimeOutSec(int sec) {
        setActivity();
        Configuration.setHttpTimeOutSec(sec);
    }

    public static int nmg_configuration_getLanguage() {
        setActivity();
        Configuration.Language language = Configuration.getLanguage();
        Log.i(TAG, "nmg_configuration_getLanguage " + language.name());

        // Codes are assigned explicitly instead of through ordinal(), so reordering the Language
        // enum does not change what Unity receives, and this table must stay in step with
        // setLanguage. For example, VIETNAMESE gives 17, while any constant not listed here falls
        // through to 0, the same code as NONE.
        int ordinal = 0; // Configuration.Language.NONE
        if (language == Configuration.Language.NONE) {
            ordinal = 0;
        } else if (language == Configuration.Language.KOREAN) {
            ordinal = 1;
        } else if (language == Configuration.Language.JAPANESE) {
            ordinal = 2;
        } else if (language == Configuration.Language.ENGLISH) {
            ordinal = 3;
        } else if (language == Configuration.Language.THAI) {
            ordinal = 4;
        } else if (language == Configuration.Language.SIMPLIFIED_CHINESE) {
            ordinal = 5;
        } else if (language == Configuration.Language.TRADITIONAL_CHINESE) {
            ordinal = 6;
        } else if (language == Configuration.Language.TURKISH) {
            ordinal = 7;
        } else if (language == Configuration.Language.ARABIC) {
            ordinal = 8;
        } else if (language == Configuration.Language.FRENCH) {
            ordinal = 9;
        } else if (language == Configuration.Language.ITALIAN) {
            ordinal = 10;
        } else if (language == Configuration.Language.GERMAN) {
            ordinal = 11;
        } else if (language == Configuration.Language.SPANISH) {
            ordinal = 12;
        } else if (language == Configuration.Language.PORTUGUESE) {
            ordinal = 13;
        } else if (language == Configuration.Language.INDONESIAN) {
            ordinal = 14;
        } else if (language == Configuration.Language.RUSSIAN) {
            ordinal = 15;
        } else if (language == Configuration.Language.DUTCH) {
            ordinal = 16;
        } else if (language == Configuration.Language.VIETNAMESE) {
            ordinal = 17;
        }

        Log.i(TAG, "nmg_configuration_getLanguage " + ordinal);
        return ordinal;
    }

    public static void nmg_configuration_setLanguage(int language) {

        // This is the reverse of the getLanguage table: 0 to 17 map back to the same constants,
        // and any other integer, such as -1 or 18, sets NONE.
        Configuration.Language value = Configuration.Language.NONE;
        if (language == 0) {
            value = Configuration.Language.NONE;
        } else if (language == 1) {
            value = Configuration.Language.KOREAN;
        } else if (language == 2) {
            value = Configuration.Language.JAPANESE;
        } else if (language == 3) {
            value = Configuration.Language.ENGLISH;
        } else if (language == 4) {
            value = Configuration.Language.THAI;
        } else if (language == 5) {
            value = Configuration.Language.SIMPLIFIED_CHINESE;
        } else if (language == 6) {
            value = Configuration.Language.TRADITIONAL_CHINESE;
        } else if (language == 7) {
            value = Configuration.Language.TURKISH;
        } else if (language == 8) {
            value = Configuration.Language.ARABIC;
        } else if (language == 9) {
            value = Configuration.Language.FRENCH;
        } else if (language == 10) {
            value = Configuration.Language.ITALIAN;
        } else if (language == 11) {
            value = Configuration.Language.GERMAN;
        } else if (language == 12) {
            value = Configuration.Language.SPANISH;
        } else if (language == 13) {
            value = Configuration.Language.PORTUGUESE;
        } else if (language == 14) {
            value = Configuration.Language.INDONESIAN;
        } else if (language == 15) {
            value = Configuration.Language.RUSSIAN;
        } else if (language == 16) {
            value = Configuration.Language.DUTCH;
        } else if (language == 17) {
            value = Configuration.Language.VIETNAMESE;
        }

        // Here setActivity runs after the integer is mapped, but it still runs before
        // Configuration is touched.
        setActivity();
        Configuration.setLanguage(value);
    }

    public static String nmg_configuration_getCustomLanguage() {
        setActivity();
        return Configuration.getCustomLanguage();
    }

    public static void nmg_configuration_setCustomLanguage(String customLanguage) {
        setActivity();
        Configuration.setCustomLanguage(customLanguage);
    }

    public static boolean nmg_configuration_getUsePush() {
        setActivity();
        return Configuration.getUsePush();
    }

    public static void nmg_configuration_setUsePush(boolean usePush) {
        setActivity();
        Configuration.setUsePush(usePush);
    }

    public static int nmg_configuration_getOTPLength() {
        setActivity();
        // OTP settings are public static fields on Session, so these accessors read and write them
        // directly with no range check. A length of 0 or a negative life cycle is stored exactly
        // as given.
        return Session.OTP_LENGTH;
    }

    public static void nmg_configuration_setOTPLength(int length) {
        setActivity();
        Session.OTP_LENGTH = length;
    }

    public static int nmg_configuration_getOTPLifeCycle() {
        setActivity();
        return Session.OTP_LIFE_CYCLE;
    }

    public static void nmg_configuration_setOTPLifeCycle(int lifeCycle) {
        setActivity();
        Session.OTP_LIFE_CYCLE = lifeCycle;
    }

    public static int nmg_configuration_getOTPHistoryPeriod() {
        setActivity();
        return Session.OTP_HISTORY_PERIOD;
    }

    public static void nmg_configuration_setOTPHistoryPeriod(int historyPeriod) {
        setActivity();
        Session.OTP_HISTORY_PERIOD = historyPeriod;
    }

    public static boolean nmg_configuration_getIsHiddenNoticeTitleBar() {
        setActivity();
        // Like the OTP values, the notice title bar flag is a plain static field, here on
        // Configuration, and is accessed without a method call.
        return Configuration.IS_HIDDEN_NOTICE_TITLE_BAR;
    }

    public static void nmg_configuration_setIsHiddenNoticeTitleBar(boolean isHiddenNoticeTitleBar) {
        setActivity();
        Configuration.IS_HIDDEN_NOTICE_TITLE_BAR = isHiddenNoticeTitleBar;
    }

    public static String nmg_configuration_getLocalizedLevel() {
        setActivity();
        return Configuration.getLocalizedLevel();
    }

    public static void nmg_configuration_setLocalizedLevel(String localizedLevel) {
        setActivity();
        Configuration.setLocalizedLevel(localizedLevel);
    }

    public static String nmg_configuration_getGMC2Url() {
        setActivity();
        return Configuration.getGMC2Url();
    }

    public static void nmg_configuration_setGMC2Url(String url) {
        setActivity();
        Configuration.setGMC2Url(url);
    }

    public static String nmg_configuration_getSDKType() {
        setActivity();
        // The SDK type is converted to a string for Unity with toString, and the setter goes the
        // other way through SDKType.get.
        return Configuration.getSDKType().toString();
    }

    public static void nmg_configuration_setSDKType(String type) {
        // The string is resolved through SDKType.get before setActivity runs, and whatever that
        // lookup yields for an unrecognized string is passed to setSDKType unchanged.
        Configuration.SDKType value = Configuration.SDKType.get(type);
        setActivity();
        Configuration.setSDKType(value);
    }

    /**
     * This fills ActivityManager only while it holds no activity. An activity that is already set,
     * whether by this class or elsewhere, is never replaced here, so a later change of the Unity
     * activity is not picked up by this method.
     */
    private static void setActivity() {
        if (ActivityManager.getInstance().getActivity() == null) {
            ActivityManager.getInstance().setActivity(NMGUnityPlayer.getCurrentActivity());
        }
    }
}
