/*
 * Builds log bodies for the shop kit and hands them to LogImpl.sendPlatformLog along with a log id
 * and a subtype. Every shop event uses id 802, with subtypes 1 to 4 for the shop impression, item
 * impression, item click and close. Each body carries the game code, read from configuration at
 * send time, plus the dialog's trackingId and personId. Only kitVersion uses id 6.
 */
package com.zalvovan.uiview.customshop;

import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.LogImpl;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class CustomShopLog {

    /**
     * Shared id for the four shop events; the second argument to sendPlatformLog tells them apart.
     */
    private static final int CUSTOMSHOP_LOG_ID = 802;

    public static void kitVersion(String version) {
        Map<String, Object> bodyMap = new HashMap<>();
        bodyMap.put("kitName", "CustomShop");
        bodyMap.put("version", version);
        bodyMap.put("gameCode", ConfigurationImpl.getInstance().getGameCode());
        LogImpl.getInstance().sendPlatformLog(6, 1, bodyMap);
    }

    public static void impressShop(String trackingId, String personId, JSONArray array) {
        Map<String, Object> bodyMap = new HashMap<>();
        bodyMap.put("gameCode", ConfigurationImpl.getInstance().getGameCode());
        bodyMap.put("trackingId", trackingId);
        bodyMap.put("personId", personId);
        // array is null when the page sent no products or bad JSON, and HashMap keeps the null
        // entry.
        bodyMap.put("products", array);
        LogImpl.getInstance().sendPlatformLog(CUSTOMSHOP_LOG_ID, 1, bodyMap);
    }

    public static void impressItem(String trackingId, String personId, String productCode, String patternCode, String campaignId) {
        Map<String, Object> bodyMap = new HashMap<>();
        bodyMap.put("gameCode", ConfigurationImpl.getInstance().getGameCode());
        bodyMap.put("trackingId", trackingId);
        bodyMap.put("personId", personId);
        bodyMap.put("productCode", productCode);
        bodyMap.put("patternCode", patternCode);
        bodyMap.put("campaignId", campaignId);
        LogImpl.getInstance().sendPlatformLog(CUSTOMSHOP_LOG_ID, 2, bodyMap);
    }

    public static void clickItem(String trackingId, String personId, String productCode, String patternCode, String campaignId) {
        Map<String, Object> bodyMap = new HashMap<>();
        bodyMap.put("gameCode", ConfigurationImpl.getInstance().getGameCode());
        bodyMap.put("trackingId", trackingId);
        bodyMap.put("personId", personId);
        bodyMap.put("productCode", productCode);
        bodyMap.put("patternCode", patternCode);
        bodyMap.put("campaignId", campaignId);
        LogImpl.getInstance().sendPlatformLog(CUSTOMSHOP_LOG_ID, 3, bodyMap);
    }

    public static void closeShop(String trackingId, String personId, long remainTime) {
        Map<String, Object> bodyMap = new HashMap<>();
        bodyMap.put("gameCode", ConfigurationImpl.getInstance().getGameCode());
        bodyMap.put("trackingId", trackingId);
        bodyMap.put("personId", personId);
        // Time between the shop impression and the close, or 0 when no impression came before it.
        bodyMap.put("remainTime", remainTime);
        LogImpl.getInstance().sendPlatformLog(CUSTOMSHOP_LOG_ID, 4, bodyMap);
    }

}
