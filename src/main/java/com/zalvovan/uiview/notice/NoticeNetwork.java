package com.zalvovan.uiview.notice;

import com.zalvovan.Log;
import com.zalvovan.network.HttpAsyncTask;

import java.util.HashMap;

/**
 * The notice server's calls under the session's webviewUrl.
 */
public class NoticeNetwork {
    private static final String TAG = NoticeNetwork.class.getName();

    private static final String NOTICE_COUNT = "/notice/count";

    /** GET webviewUrl/notice/count?gameCode&market, answered as {totalCount, rtnCode}. */
    public static void getNoticeCount(String url, String gameCode, String market, HttpAsyncTask.HttpAsyncTaskListener listener) {
        Log.d(TAG, "getNoticeCount");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("gameCode", gameCode);
        params.put("market", market);

        new HttpAsyncTask(url + NOTICE_COUNT, "GET").execute(params, listener);
    }
}
