/*
 * Builds HttpAsyncTask requests to the good-review endpoint and starts them with the caller's
 * listener. Both methods send the same three parameters and the gameToken header to the same path,
 * one as a GET and one as a POST.
 */
package com.zalvovan.uiview.gamereview;

import com.zalvovan.Configuration;
import com.zalvovan.Log;
import com.zalvovan.network.HttpAsyncTask;

import java.util.HashMap;

public class GameReviewNetwork {
    private static final String TAG = GameReviewNetwork.class.getName();

    public static void requestGoodReview(String serverType, String token, String gameToken, HttpAsyncTask.HttpAsyncTaskListener listener) {
        StringBuffer url = new StringBuffer();

        // serverType must hold the scheme and host without a trailing '/', because the path is
        // appended to it directly.
        url.append(serverType).append("/v2/goodReview");

        Log.d(TAG, "requestGoodReview");
        HttpAsyncTask task = new HttpAsyncTask(url.toString(), "GET");
        task.addHeader("gameToken", gameToken);
        HashMap<String, String> params = new HashMap<String, String>();

        // channelCode is always 100; serviceCode is the configured game code and userKey is the
        // caller's token.
        params.put("channelCode", "100");
        params.put("serviceCode", Configuration.getGameCode());
        params.put("userKey", token);

        task.execute(params, listener);
    }

    public static void requestRewardGoodReview(String serverType, String token, String gameToken, HttpAsyncTask.HttpAsyncTaskListener listener) {
        StringBuffer url = new StringBuffer();

        url.append(serverType).append("/v2/goodReview");

        Log.d(TAG, "requestRewardGoodReview");
        HttpAsyncTask task = new HttpAsyncTask(url.toString(), "POST");
        HashMap<String, String> params = new HashMap<String, String>();

        params.put("userKey", token);
        params.put("channelCode", "100");
        params.put("serviceCode", Configuration.getGameCode());
        task.addHeader("gameToken", gameToken);

        task.execute(params, listener);
    }
}
