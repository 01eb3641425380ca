package com.zalvovan.core;

import android.content.Context;

import com.zalvovan.Configuration;
import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.util.Utils;

import org.json.JSONObject;

import java.util.Map;

/**
 * Platform logs: each is posted as JSON to the map's platformLogUrl, with the game, player and
 * device it comes from. A log sent before the session is initialized waits for it.
 */
public class LogImpl {
    private static final String TAG = LogImpl.class.getSimpleName();

    private static class LogImplHolder {
        static final LogImpl instance = new LogImpl();
    }

    public static LogImpl getInstance() {
        return LogImplHolder.instance;
    }

    private LogImpl() { }

    public void sendPlatformLog(final int logId, final int logDetailId, final Map<String, Object> data) {
        final SessionImpl session = SessionImpl.getInstance();
        if (session.getStatus() != SessionStatus.INITIALIZED) {
            session.getQueue().add(new Runnable() {
                @Override
                public void run() {
                    if (session.getStatus() == SessionStatus.INITIALIZED)
                        sendPlatformLog(logId, logDetailId, data);
                }
            });
            return;
        }

        Context context = ActivityManager.getInstance().getApplicationContext();
        JSONObject body = new JSONObject();
        try {
            body.put("logId", logId);
            body.put("logDetailId", logDetailId);
            body.put("gameCode", Configuration.getGameCode());
            body.put("playerId", session.getPlayerID());
            body.put("deviceKey", context == null ? null : Utils.getAndroidID(context));
            body.put("sdkVersion", Configuration.getSDKVersion());
            body.put("timeZone", Utils.getTimeZoneOnLog());
            body.put("data", new JSONObject(data));
        } catch (Exception e) {
            Log.e(TAG, "sendPlatformLog : " + e);
            return;
        }
        new HttpAsyncTask(session.getUrl("platformLogUrl"), "POST").execute(body, new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String response) {
                Log.v(TAG, "platform log " + logId + "/" + logDetailId + " : " + result);
            }
        });
    }
}
