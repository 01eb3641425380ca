package com.zalvovan;

import com.zalvovan.core.ConfigurationImpl;

/**
 * The SDK's settings, set by the game before Session.createSession. The values live in
 * core.ConfigurationImpl. The zone names the server environment by its gateway's entry URL (for
 * example the game server stand-in's "http://127.0.0.1:port"); createSession reaches the server
 * through it.
 */
public class Configuration {
    private static final String SDK_VERSION = "4.8.1";
    private static final String MAJOR_VERSION = "4";

    /** Theme of the kits' dialogs. */
    public static int UIVIEW_DEFAULT_THEME = android.R.style.Theme_Translucent_NoTitleBar;

    /** Hides the notice view's title bar. */
    public static boolean IS_HIDDEN_NOTICE_TITLE_BAR = false;

    /**
     * 언어
     */
    public enum Language {
        NONE(""),
        KOREAN("ko-kr"),
        JAPANESE("ja-jp"),
        ENGLISH("en-us"),
        THAI("th-th"),
        SIMPLIFIED_CHINESE("zh-cn"),
        TRADITIONAL_CHINESE("zh-tw"),
        TURKISH("tr-tr"),
        ARABIC("ar-eg"),
        FRENCH("fr-fr"),
        ITALIAN("it-it"),
        GERMAN("de-de"),
        SPANISH("es-es"),
        PORTUGUESE("pt-pt"),
        INDONESIAN("id-id"),
        RUSSIAN("ru-ru"),
        DUTCH("nl-nl"),
        VIETNAMESE("vi-vn");

        private String value;

        Language(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /** The language whose value is the given code, or NONE. */
        public static Language getLanguage(String value) {
            for (Language language : values()) {
                if (language.value.equals(value))
                    return language;
            }
            return NONE;
        }
    }

    /**
     * The kind of program the SDK runs in, as the game's engine bridge reports it.
     */
    public enum SDKType {
        NATIVE("native"),
        UNITY("unity");

        private String value;

        SDKType(String value) {
            this.value = value;
        }

        /** The type named by the given value (ignoring case), or NATIVE. */
        public static SDKType get(String value) {
            for (SDKType type : values()) {
                if (type.value.equalsIgnoreCase(value))
                    return type;
            }
            return NATIVE;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    public static String getSDKVersion() {
        return SDK_VERSION;
    }

    public static String getMajorVersion() {
        return MAJOR_VERSION;
    }

    public static String getGameCode() {
        return ConfigurationImpl.getInstance().getGameCode();
    }

    public static void setGameCode(String gameCode) {
        Log.APICalled("void Configuration.setGameCode(String gameCode)", gameCode);
        ConfigurationImpl.getInstance().setGameCode(gameCode);
    }

    public static String getZone() {
        return ConfigurationImpl.getInstance().getZone();
    }

    public static void setZone(String zone) {
        Log.APICalled("void Configuration.setZone(String zone)", zone);
        ConfigurationImpl.getInstance().setZone(zone);
    }

    public static String getMarket() {
        return ConfigurationImpl.getInstance().getMarket();
    }

    public static void setMarket(String market) {
        Log.APICalled("void Configuration.setMarket(String market)", market);
        ConfigurationImpl.getInstance().setMarket(market);
    }

    public static boolean getUseLog() {
        return ConfigurationImpl.getInstance().getUseLog();
    }

    public static void setUseLog(boolean useLog) {
        ConfigurationImpl.getInstance().setUseLog(useLog);
        Log.APICalled("void Configuration.setUseLog(boolean useLog)", String.valueOf(useLog));
    }

    public static boolean getUsePush() {
        return ConfigurationImpl.getInstance().getUsePush();
    }

    public static void setUsePush(boolean usePush) {
        Log.APICalled("void Configuration.setUsePush(boolean usePush)", String.valueOf(usePush));
        ConfigurationImpl.getInstance().setUsePush(usePush);
    }

    public static int getHttpTimeOutSec() {
        return ConfigurationImpl.getInstance().getHttpTimeOutSec();
    }

    public static void setHttpTimeOutSec(int value) {
        Log.APICalled("void Configuration.setHttpTimeOutSec(int value)", String.valueOf(value));
        ConfigurationImpl.getInstance().setHttpTimeOutSec(value);
    }

    public static Language getLanguage() {
        return ConfigurationImpl.getInstance().getLanguageType();
    }

    public static void setLanguage(Language language) {
        Log.APICalled("void Configuration.setLanguage(Language language)", String.valueOf(language));
        ConfigurationImpl.getInstance().setLanguageType(language);
    }

    public static String getCustomLanguage() {
        return ConfigurationImpl.getInstance().getCustomLanguage();
    }

    public static void setCustomLanguage(String customLanguage) {
        Log.APICalled("void Configuration.setCustomLanguage(String customLanguage)", customLanguage);
        ConfigurationImpl.getInstance().setCustomLanguage(customLanguage);
    }

    public static boolean getUseFixedPlayerID() {
        return ConfigurationImpl.getInstance().getUseFixedPlayerID();
    }

    public static void setUseFixedPlayerID(boolean value) {
        Log.APICalled("void Configuration.setUseFixedPlayerID(boolean value)", String.valueOf(value));
        ConfigurationImpl.getInstance().setUseFixedPlayerID(value);
    }

    public static String getGMC2Url() {
        return ConfigurationImpl.getInstance().getGMC2Url();
    }

    public static void setGMC2Url(String url) {
        Log.APICalled("void Configuration.setGMC2Url(String url)", url);
        ConfigurationImpl.getInstance().setGMC2Url(url);
    }

    public static String getLocalizedLevel() {
        return ConfigurationImpl.getInstance().getLocalizedLevel();
    }

    public static void setLocalizedLevel(String level) {
        Log.APICalled("void Configuration.setLocalizedLevel(String level)", level);
        ConfigurationImpl.getInstance().setLocalizedLevel(level);
    }

    public static SDKType getSDKType() {
        return ConfigurationImpl.getInstance().getSDKType();
    }

    public static void setSDKType(SDKType type) {
        Log.APICalled("void Configuration.setSDKType(SDKType type)", String.valueOf(type));
        ConfigurationImpl.getInstance().setSDKType(type);
    }
}
