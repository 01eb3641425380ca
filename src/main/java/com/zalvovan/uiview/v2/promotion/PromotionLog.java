/*
 * Sends promotion and attribution events through LogImpl.sendPlatformLog. Each event is a field
 * map tagged with a log type and a hex subtype: 0xf for a popup close and 0x10 for a click under
 * PROMOTION, and 0x01 under ATTRIBUTION and SDK_VERSION. Popup timing relies on shared static
 * state: showPopupView must run before closePopupView so that RemainTime measures how long the
 * popup was shown. The impression log is sent only from the advertising-id callback, after the id
 * lookup reports back.
 */
package com.zalvovan.uiview.v2.promotion;

import android.annotation.SuppressLint;
import android.content.Context;

import com.zalvovan.Configuration;
import com.zalvovan.core.LogImpl;
import com.zalvovan.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class PromotionLog {
    public static final int PROMOTION = 102;
    public static final int ATTRIBUTION = 104;
    public static final int SDK_VERSION = 6;

    /**
     * Starts at 0, so if closePopupView runs before showPopupView has ever been called, RemainTime
     * equals the whole current epoch time in milliseconds.
     */
    private static long popupTime = 0;

    public static void showPopupView() {
        popupTime = System.currentTimeMillis();
    }

    @SuppressLint("SimpleDateFormat")
    public static void closePopupView(int promotionLocation, int popupKey, int cmKey, long historyId, long segmentId){
        long curTime = System.currentTimeMillis();
        // For example, if the popup was shown at 1000 ms and closed at 4500 ms, RemainTime is
        // 3500.
        long remainTime = curTime - popupTime;
        Map<String, Object> itemMap = new HashMap<String, Object>();
        itemMap.put("GameCode", Configuration.getGameCode());
        itemMap.put("RemainTime", remainTime);
        itemMap.put("Location", promotionLocation);
        itemMap.put("PopupKey", popupKey);
        itemMap.put("CrossSegmentId", cmKey);
        // Click and close logs carry the same identifying fields, but only the close log adds
        // RemainTime.
        itemMap.put("HistoryId", historyId);
        itemMap.put("SegmentId", segmentId);

        LogImpl.getInstance().sendPlatformLog(PROMOTION, 0xf, itemMap);
    }

    public static void clickPopupView(int promotionLocation, int popupKey, int cmKey, long historyId, long segmentId){
        Map<String, Object> itemMap = new HashMap<String, Object>();
        itemMap.put("GameCode", Configuration.getGameCode());
        itemMap.put("Location", promotionLocation);
        itemMap.put("PopupKey", popupKey);
        itemMap.put("CrossSegmentId", cmKey);
        itemMap.put("HistoryId", historyId);
        itemMap.put("SegmentId", segmentId);

        LogImpl.getInstance().sendPlatformLog(PROMOTION, 0x10, itemMap);
    }

    /**
     * The synchronized modifier covers only the registration of the callback. The log itself is
     * built and sent later, inside onReceived.
     */
    static synchronized public void impression(final Context context, final int adKey, final String targetGameCode, final String playerID){

        Utils.getAdvertisingId(context, new Utils.AdvertisingIdCallback() {
            @Override
            public void onReceived(String adId) {
                Map<String, Object> itemMap = makeAttributionLog(
                        context,
                        adKey,
                        targetGameCode,
                        playerID
                );
                LogImpl.getInstance().sendPlatformLog(PromotionLog.ATTRIBUTION, 0x01, itemMap);
            }
        });

    }

    public static void sendNewVersion(String kitName, String version, String gameCode){
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("kitName", kitName);
        map.put("version", version);
        map.put("gameCode", gameCode);
        LogImpl.getInstance().sendPlatformLog(SDK_VERSION, 0x01, map);
    }

    private static Map<String, Object> makeAttributionLog(Context context, int adKey, String targetGameCode, String playerID){
        HashMap<String, Object> itemMap = new HashMap<String, Object>();
        itemMap.put("GameCode", Configuration.getGameCode());
        // ADKey is left out of the map when it is 0, instead of being sent as 0.
        if(0 != adKey)
            itemMap.put("ADKey", adKey);
        itemMap.put("TargetGameCode", targetGameCode);
        itemMap.put("UserID", playerID);
        String androidId = Utils.getAndroidID(context);
        itemMap.put("DeviceKey", androidId);
        // Called with a null callback, this overload returns the id directly. Its result is stored
        // even if it is null.
        String ADID = Utils.getAdvertisingId(context, null);
        itemMap.put("PlatformADID", ADID);
        return itemMap;
    }
}
