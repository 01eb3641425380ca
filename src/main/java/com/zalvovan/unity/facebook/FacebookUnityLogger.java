package com.zalvovan.unity.facebook;

import com.zalvovan.Log;
import com.zalvovan.logger.LogLevel;

/**
 * The logger of the Unity Facebook plug-in's checks, under the code that the Unity side gives.
 */
public class FacebookUnityLogger {

    public static final String WARNING_JSON_PARSING = "JSON_PARSING";

    private final String code;

    public FacebookUnityLogger(String code) {
        this.code = code;
    }

    public void logNetworkCheck(LogLevel level, String message, String errorCode) {
        String entry = "[" + level + "] " + message + " (errorCode : " + errorCode + ")";
        switch (level) {
            case Debug:
                Log.d(code, entry);
                break;
            case Info:
                Log.i(code, entry);
                break;
            case Warning:
                Log.w(code, entry);
                break;
            default:
                Log.e(code, entry);
                break;
        }
    }
}
