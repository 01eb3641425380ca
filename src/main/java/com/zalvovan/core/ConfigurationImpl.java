package com.zalvovan.core;

import android.text.TextUtils;

import com.zalvovan.Configuration;

/**
 * Holds the values behind com.zalvovan.Configuration.
 */
public class ConfigurationImpl {
    private String gameCode;
    private String zone;
    private String market = "googleplay";
    private boolean useLog = false;
    private boolean usePush = true;
    private int httpTimeOutSec = 30;
    private Configuration.Language language = Configuration.Language.NONE;
    private String customLanguage;
    private boolean useFixedPlayerID = false;
    private String gmc2Url;
    private String localizedLevel;
    private Configuration.SDKType sdkType = Configuration.SDKType.NATIVE;

    private static ConfigurationImpl instance;

    public static synchronized ConfigurationImpl getInstance() {
        if (instance == null)
            instance = new ConfigurationImpl();
        return instance;
    }

    private ConfigurationImpl() { }

    public String getGameCode() { return gameCode; }

    public void setGameCode(String gameCode) { this.gameCode = gameCode; }

    public String getZone() { return zone; }

    public void setZone(String zone) { this.zone = zone; }

    public String getMarket() { return market; }

    public void setMarket(String market) { this.market = market; }

    public boolean getUseLog() { return useLog; }

    public void setUseLog(boolean useLog) { this.useLog = useLog; }

    public boolean getUsePush() { return usePush; }

    public void setUsePush(boolean usePush) { this.usePush = usePush; }

    public int getHttpTimeOutSec() { return httpTimeOutSec; }

    public void setHttpTimeOutSec(int httpTimeOutSec) { this.httpTimeOutSec = httpTimeOutSec; }

    public Configuration.Language getLanguageType() { return language; }

    /** A null language is kept as NONE. */
    public void setLanguageType(Configuration.Language language) {
        this.language = language == null ? Configuration.Language.NONE : language;
    }

    public String getCustomLanguage() { return customLanguage; }

    public void setCustomLanguage(String customLanguage) { this.customLanguage = customLanguage; }

    /**
     * The language code that requests and pages use: the custom language when set, else the
     * language's code ("" for NONE).
     */
    public String getLanguage() {
        return TextUtils.isEmpty(customLanguage) ? language.getValue() : customLanguage;
    }

    public boolean getUseFixedPlayerID() { return useFixedPlayerID; }

    public void setUseFixedPlayerID(boolean useFixedPlayerID) { this.useFixedPlayerID = useFixedPlayerID; }

    public String getGMC2Url() { return gmc2Url; }

    public void setGMC2Url(String gmc2Url) { this.gmc2Url = gmc2Url; }

    public String getLocalizedLevel() { return localizedLevel; }

    public void setLocalizedLevel(String localizedLevel) { this.localizedLevel = localizedLevel; }

    public Configuration.SDKType getSDKType() { return sdkType; }

    public void setSDKType(Configuration.SDKType sdkType) { this.sdkType = sdkType; }
}
