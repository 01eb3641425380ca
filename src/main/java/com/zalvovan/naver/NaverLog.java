/*
 * Reports a plugin's version to the platform log, packing the kit name, version and game code into
 * a map sent with SDK_VERSION and the value 1.
 */
package com.zalvovan.naver;

import com.zalvovan.core.LogImpl;

import java.util.HashMap;
import java.util.Map;

public class NaverLog {

    public static final int SDK_VERSION = 6;

    public static void sendNewVersion(String kitName, String version, String gameCode) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("kitName", kitName);
        params.put("version", version);
        params.put("gameCode", gameCode);

        LogImpl.getInstance().sendPlatformLog(SDK_VERSION, 1, params);
    }
}
