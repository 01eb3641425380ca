package com.zalvovan.uiview.tos;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.network.HttpAsyncTask;

import java.util.HashMap;
import java.util.Map;

/**
 * The terms kit's server calls: the buy-limit level (under buyLimitUrl), the LBS agreement (at
 * agreementUrl), and the terms list and the players' agreements (under termsUrl).
 */
public class TosNetwork {
    private static final String TAG = TosNetwork.class.getName();

    /** GET buyLimitUrl/level?playerId&amp;gameCode: {resultCode 200, resultData {userLevel, expiration}}, 1000 none. */
    public static void requestBuyLimitLevel(String buyLimitUrl, String playerId, String gameCode, HttpAsyncTask.HttpAsyncTaskListener listener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("playerId", playerId);
        params.put("gameCode", gameCode);
        new HttpAsyncTask(buyLimitUrl + "/level", "GET").execute(params, listener);
    }

    /** POSTs the player's agreement to the LBS terms; the answer is only logged. */
    public static void registerLBSAgreement(String agreementUrl, String playerId, String gameCode, String gameToken) {
        new HttpAsyncTask(agreementUrl, "POST").execute(playerParams(playerId, gameCode, gameToken), new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String body) {
                Log.d(TAG, "registerLBSAgreement : " + result + " " + body);
            }
        });
    }

    /** GET termsUrl/list?gameCode&amp;language: {terms [{termsCode, title, url, required}]}. */
    public static void requestTermsList(String termsUrl, String gameCode, String language, HttpAsyncTask.HttpAsyncTaskListener listener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("gameCode", gameCode);
        params.put("language", language);
        new HttpAsyncTask(termsUrl + "/list", "GET").execute(params, listener);
    }

    /** POST termsUrl/agreements with agreements, a JSON object of terms codes to true or false. */
    public static void postAgreements(String termsUrl, String playerId, String gameCode, String gameToken, String agreements, HttpAsyncTask.HttpAsyncTaskListener listener) {
        Map<String, String> params = playerParams(playerId, gameCode, gameToken);
        params.put("agreements", agreements);
        new HttpAsyncTask(termsUrl + "/agreements", "POST").execute(params, listener);
    }

    /** GET termsUrl/agreement?termsCode&amp;...: {agreement true|false}, without it when there is none. */
    public static void requestAgreement(String termsUrl, String playerId, String gameCode, String gameToken, String termsCode, HttpAsyncTask.HttpAsyncTaskListener listener) {
        Map<String, String> params = playerParams(playerId, gameCode, gameToken);
        params.put("termsCode", termsCode);
        new HttpAsyncTask(termsUrl + "/agreement", "GET").execute(params, listener);
    }

    private static Map<String, String> playerParams(String playerId, String gameCode, String gameToken) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("playerId", playerId);
        params.put("gameCode", gameCode);
        params.put("gameToken", gameToken);
        return params;
    }
}
