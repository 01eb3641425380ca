package com.zalvovan.uiview.customshop;

import android.net.Uri;
import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.uiview.CustomShop;
import com.zalvovan.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The custom shop's badge: how many of the shop's products the player has not seen. It is asked of
 * the shop's server (customShopUrl/&lt;gameCode&gt;/badge) at most once an interval, or set by the
 * shop's badge deep link (nm&lt;gameCode&gt;://customshop/badge?count=); the shop's impression marks
 * the products read, here and on the server. A new session or player forgets it.
 */
public class CustomShopBadgeManager {
    private static final String TAG = CustomShopBadgeManager.class.getName();

    /** The count is asked of the server again once this interval has passed. */
    private static final long INTERVAL_MILLIS = 60 * 1000;

    /** The known count, -1 when unknown, and when it was known. */
    private int count = -1;
    private long countMillis;

    private static class CustomShopBadgeManagerHolder {
        static final CustomShopBadgeManager instance = new CustomShopBadgeManager();
    }

    public static CustomShopBadgeManager getInstance() {
        return CustomShopBadgeManagerHolder.instance;
    }

    /** A new session: the interval stays INTERVAL_MILLIS, which no setting changes. */
    public void setIntervalMillis() {
    }

    public synchronized void reset() {
        count = -1;
        countMillis = 0;
    }

    private synchronized void setCount(int value) {
        count = value;
        countMillis = Utils.getCurrentTimeMillis();
    }

    /** nm&lt;gameCode&gt;://customshop/badge?count=N */
    public void badge(Uri uri) {
        try {
            setCount(Integer.parseInt(uri.getQueryParameter("count")));
        } catch (NumberFormatException e) {
            Log.w(TAG, "badge : no count in " + uri);
        }
    }

    /** Answers the known count, or asks the server; a null callback only refreshes the count. */
    public void requestBadgeCount(final CustomShop.BadgeCountCallback callback) {
        String url = badgeUrl();
        if (url == null) {
            answer(callback, new Result(196609, "Not authenticated"), 0);
            return;
        }
        synchronized (this) {
            if (count >= 0 && Utils.getCurrentTimeMillis() - countMillis < INTERVAL_MILLIS) {
                answer(callback, new Result(0, "Success"), count);
                return;
            }
        }

        new HttpAsyncTask(url, "GET").execute(playerParams(), new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String data) {
                int badgeCount = 0;
                if (result.isSuccess()) {
                    try {
                        badgeCount = new JSONObject(data).getInt("count");
                        setCount(badgeCount);
                    } catch (JSONException e) {
                        result = new Result(196613, "Parse error : " + data);
                    }
                }
                answer(callback, result, badgeCount);
            }
        });
    }

    /** The player has seen the shop's products. */
    public void setRead() {
        setCount(0);
        String url = badgeUrl();
        if (url != null) {
            new HttpAsyncTask(url + "/read", "POST").execute(playerParams(), new HttpAsyncTask.HttpAsyncTaskListener() {
                @Override
                public void onReceive(Result result, String data) {
                    Log.d(TAG, "setRead : " + result);
                }
            });
        }
    }

    /** customShopUrl/&lt;gameCode&gt;/badge, or null without a signed-in player. */
    private String badgeUrl() {
        String url = SessionImpl.getInstance().getUrl("customShopUrl");
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(SessionImpl.getInstance().getGameToken()))
            return null;
        return url + "/" + ConfigurationImpl.getInstance().getGameCode() + "/badge";
    }

    private static Map<String, String> playerParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("playerId", SessionImpl.getInstance().getPlayerID());
        params.put("gameToken", SessionImpl.getInstance().getGameToken());
        return params;
    }

    private static void answer(CustomShop.BadgeCountCallback callback, Result result, int badgeCount) {
        Log.APICallback("void CustomShop.requestBadgeCount()", result + ", count : " + badgeCount);
        if (callback != null)
            callback.onResponse(result, badgeCount);
    }
}
