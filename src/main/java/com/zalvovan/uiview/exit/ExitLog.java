package com.zalvovan.uiview.exit;

import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.LogImpl;
import com.zalvovan.uiview.notice.NoticeLog;

import java.util.HashMap;
import java.util.Map;

/**
 * The exit view's platform logs: the kit's version (sendNewVersion, as every kit sends it), the
 * view shown with its promoted game's seq, and each click: the game's seq, or -1 cancel, -2 exit
 * the game, -3 close.
 */
public class ExitLog extends NoticeLog {

    public static final int EXIT = 105;

    public static void showExitView(int seq) {
        send(1, seq);
    }

    public static void clickExitView(int seq) {
        send(2, seq);
    }

    public static void exitGame(int seq) {
        send(3, seq);
    }

    private static void send(int logDetailId, int seq) {
        Map<String, Object> logMap = new HashMap<String, Object>();

        logMap.put("GameCode", ConfigurationImpl.getInstance().getGameCode());
        logMap.put("Seq", seq);
        LogImpl.getInstance().sendPlatformLog(EXIT, logDetailId, logMap);
    }
}
