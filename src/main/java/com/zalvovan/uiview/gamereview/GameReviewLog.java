/*
 * Sends review-prompt events through LogImpl.sendPlatformLog. Each method builds a fresh map
 * holding the configured game code and sends it under category PROMOTION with its own event code:
 * 19 for the view shown, 20 for a button click, 21 for a sent review, 22 for a reward success and
 * 23 for a reward failure. sendNewVersion instead uses category SDK_VERSION with code 1 and the
 * same payload as GameGuideLog.sendNewVersion.
 */
package com.zalvovan.uiview.gamereview;

import com.zalvovan.Configuration;
import com.zalvovan.core.LogImpl;

import java.util.HashMap;
import java.util.Map;

public class GameReviewLog {

    public static final int SDK_VERSION = 6;
    public static final int PROMOTION = 102;

    public static void clickReviewButton(int buttonIndex) {

        Map<String, Object> logMap = new HashMap<String, Object>();

        logMap.put("GameCode", Configuration.getGameCode());
        logMap.put("ClickButton", buttonIndex); // 1: 마켓가기, 2: 의견남기기, 3: 나중에
        LogImpl.getInstance().sendPlatformLog(PROMOTION, 20, logMap);
    }

    public static void showGoodReviewViewSuccess() {

        Map<String, Object> logMap = new HashMap<String, Object>();

        logMap.put("GameCode", Configuration.getGameCode());
        LogImpl.getInstance().sendPlatformLog(PROMOTION, 21, logMap);
    }

    public static void showReviewView() {

        Map<String, Object> logMap = new HashMap<String, Object>();

        logMap.put("GameCode", Configuration.getGameCode());
        LogImpl.getInstance().sendPlatformLog(PROMOTION, 19, logMap);
    }

    public static void rewardSuccess(String rewardCode) {

        Map<String, Object> logMap = new HashMap<String, Object>();

        logMap.put("GameCode", Configuration.getGameCode());
        // rewardCode is stored exactly as given; a null code goes into the HashMap as a null
        // value.
        logMap.put("RewardCode", rewardCode);
        LogImpl.getInstance().sendPlatformLog(PROMOTION, 22, logMap);
    }

    public static void rewardFail() {

        Map<String, Object> logMap = new HashMap<String, Object>();

        logMap.put("GameCode", Configuration.getGameCode());
        LogImpl.getInstance().sendPlatformLog(PROMOTION, 23, logMap);
    }

    public static void sendNewVersion(String kitName, String version, String gameCode) {

        Map<String, Object> logMap = new HashMap<String, Object>();

        logMap.put("kitName", kitName);
        logMap.put("version", version);
        logMap.put("gameCode", gameCode);
        LogImpl.getInstance().sendPlatformLog(SDK_VERSION, 1, logMap);
    }
}
