package com.zalvovan.uiview.tos;

import com.zalvovan.core.LogImpl;
import com.zalvovan.uiview.notice.NoticeLog;

import java.util.HashMap;
import java.util.Map;

/**
 * The terms kit's platform logs: its events (log 401/1, as the terms dialogs send them), the
 * logs of its web pages, and its version.
 */
public class TosLog {

    public static void send(int logId, int logDetailId, Map<String, Object> logMap) {
        LogImpl.getInstance().sendPlatformLog(logId, logDetailId, logMap);
    }

    /** An event of the kit: serviceCode names the part (for example BUYLIMIT), eventType the event. */
    public static void sendPlatformLog(String serviceCode, String eventType) {
        Map<String, Object> logMap = new HashMap<String, Object>();
        logMap.put("serviceGroupCode", "TERMS_OF_SERVICE");
        logMap.put("serviceCode", serviceCode);
        logMap.put("eventType", eventType);
        send(401, 1, logMap);
    }

    public static void sendNewVersionLog(String kitName, String version, String gameCode) {
        NoticeLog.sendNewVersion(kitName, version, gameCode);
    }
}
