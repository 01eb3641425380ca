package com.zalvovan.uiview.selfcertification;

import com.zalvovan.uiview.tos.TosLog;

import java.util.HashMap;
import java.util.Map;

/**
 * The self-certification page's platform logs, tied together by the page's tracking id.
 */
public class SelfCertificationLog {

    public static void showSelfCertification(String trackingId) {
        send("SHOW", trackingId);
    }

    public static void successSelfCertification(String trackingId) {
        send("SUCCESS", trackingId);
    }

    public static void failedSelfCertification(String trackingId) {
        send("FAILED", trackingId);
    }

    private static void send(String eventType, String trackingId) {
        Map<String, Object> logMap = new HashMap<String, Object>();
        logMap.put("serviceGroupCode", "SELF_CERTIFICATION");
        logMap.put("eventType", eventType);
        logMap.put("trackingId", trackingId);
        TosLog.send(401, 1, logMap);
    }
}
