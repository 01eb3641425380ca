package com.zalvovan.uiview.notice;

import com.zalvovan.core.LogImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the platform log that reports which kit name and version a game is running.
 */
public class NoticeLog {

    public static final int SDK_VERSION = 6;

    public static void sendNewVersion(String kitName, String version, String gameCode) {
        Map<String, Object> logMap = new HashMap<String, Object>();

        logMap.put("kitName", kitName);
        logMap.put("version", version);
        logMap.put("gameCode", gameCode);
        LogImpl.getInstance().sendPlatformLog(SDK_VERSION, 1, logMap);
    }
}
