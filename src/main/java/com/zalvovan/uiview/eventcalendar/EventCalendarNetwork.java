/*
 * Builds requests to the event calendar server and runs them with HttpAsyncTask. Every URL is
 * rooted at the session's "eventCalendarUrl". There is a GET of the event list, a GET of the badge
 * endpoint, a JSON POST marking an event read, a GET of one event's quest or winners detail, and a
 * JSON POST claiming rewards. Player, region and world come from SessionImpl, and game code and
 * market from Configuration, all read again on each call. The list, badge and read calls wrap the
 * caller's listener. The detail and reward calls hand it straight to the task. The class keeps no
 * state between calls.
 */
package com.zalvovan.uiview.eventcalendar;

import android.net.Uri;
import android.text.TextUtils;

import com.zalvovan.Configuration;
import com.zalvovan.Result;
import com.zalvovan.Util;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.network.HttpAsyncTask;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventCalendarNetwork {
    private static final String TAG = EventCalendarNetwork.class.getName();

    /**
     * Session and configuration values are read at call time, so a change of player, region or
     * world shows in the next request. A null listener means the result is dropped.
     */
    public static void requestEventCalendar(final HttpAsyncTask.HttpAsyncTaskListener httpAsyncTaskListener) {

        final SessionImpl session = SessionImpl.getInstance();

        final String rootUrl = session.getUrl("eventCalendarUrl");
        final String appUserId = session.getPlayerID();
        final String regionId = session.getRegion();
        final String gameCode = Configuration.getGameCode();
        final String marketCode = Configuration.getMarket();
        final String worldId = session.getWorld();

        // The time zone is appended unencoded. The language is the default locale string passed
        // through Uri.encode, which keeps letters, digits and "_", so "en_US" is sent as "en_US".
        String timeZone = Util.getTimeZone();
        String language = Uri.encode(Locale.getDefault().toString());

        // Query values other than the language are appended as they are, without URL encoding, so
        // a value holding '&', '=' or a space changes the query. A null root URL or value is
        // appended as the text "null".
        StringBuffer stringBuffer = new StringBuffer()
                .append(rootUrl)
                .append("/v1/events");

        stringBuffer.append("?gameCode=")
                .append(gameCode);

        stringBuffer.append("&appUserId=")
                .append(appUserId);

        stringBuffer.append("&marketCd=")
                .append(marketCode);

        stringBuffer.append("&timeZone=")
                .append(timeZone);

        stringBuffer.append("&language=")
                .append(language);

        // Region and world are optional pairs, added only when non-null and non-empty. With region
        // "kr" and an empty world, the query ends "...&language=en_US&regionId=kr".
        if (regionId != null && regionId.length() != 0) {
            stringBuffer.append("&regionId=")
                    .append(regionId);
        }

        if (worldId != null && worldId.length() != 0) {
            stringBuffer.append("&worldId=")
                    .append(worldId);
        }

        // The task runs asynchronously: this method returns before the response arrives, and the
        // listener is called later from the task's callback.
        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(stringBuffer.toString(), "GET");
        httpAsyncTask.execute(new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String strData) {

                // A null or empty body goes to the caller with its result before any JSON parsing
                // is tried.
                if (TextUtils.isEmpty(strData)) {
                    if (httpAsyncTaskListener != null)
                        httpAsyncTaskListener.onReceive(result, strData);

                    return;
                }

                // The parse only tests the body. The listener gets the same result and raw body
                // string whether or not it parses, and a JSONException only prints its stack
                // trace.
                try {
                    JSONObject jsonRet = new JSONObject(strData);
                    if (httpAsyncTaskListener != null)
                        httpAsyncTaskListener.onReceive(result, strData);

                } catch (JSONException e) {
                    e.printStackTrace();

                    if (httpAsyncTaskListener != null)
                        httpAsyncTaskListener.onReceive(result, strData);
                }
            }
        });
    }

    /**
     * Sends the same query as requestEventCalendar to /v1/events/badge. Unlike the list call,
     * there is no empty-body check before parsing.
     */
    public static void requestBadgeCount(final HttpAsyncTask.HttpAsyncTaskListener httpAsyncTaskListener) {

        final SessionImpl session = SessionImpl.getInstance();

        final String rootUrl = session.getUrl("eventCalendarUrl");
        final String appUserId = session.getPlayerID();
        final String regionId = session.getRegion();
        final String gameCode = Configuration.getGameCode();
        final String marketCode = Configuration.getMarket();
        final String worldId = session.getWorld();

        String timeZone = Util.getTimeZone();
        String language = Uri.encode(Locale.getDefault().toString());

        StringBuffer stringBuffer = new StringBuffer()
                .append(rootUrl)
                .append("/v1/events/badge");

        stringBuffer.append("?gameCode=")
                .append(gameCode);

        stringBuffer.append("&appUserId=")
                .append(appUserId);

        stringBuffer.append("&marketCd=")
                .append(marketCode);

        stringBuffer.append("&timeZone=")
                .append(timeZone);

        stringBuffer.append("&language=")
                .append(language);

        if (regionId != null && regionId.length() != 0) {
            stringBuffer.append("&regionId=")
                    .append(regionId);
        }

        if (worldId != null && worldId.length() != 0) {
            stringBuffer.append("&worldId=")
                    .append(worldId);
        }

        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(stringBuffer.toString(), "GET");
        httpAsyncTask.execute(new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String strData) {
                try {
                    JSONObject jsonRet = new JSONObject(strData);
                    if (httpAsyncTaskListener != null)
                        httpAsyncTaskListener.onReceive(result, strData);

                } catch (JSONException e) {
                    e.printStackTrace();

                    if (httpAsyncTaskListener != null)
                        httpAsyncTaskListener.onReceive(result, strData);
                }
            }
        });
    }

    /**
     * Marks one event read with a JSON body of appUserId and eventId, with no query string. Only
     * the root URL and player id are taken from the session.
     */
    public static void requestReadEvent(int eventId, final HttpAsyncTask.HttpAsyncTaskListener httpAsyncTaskListener) {

        final SessionImpl session = SessionImpl.getInstance();
        final String rootUrl = session.getUrl("eventCalendarUrl");
        final String appUserId = session.getPlayerID();

        StringBuffer stringBuffer = new StringBuffer()
                .append(rootUrl)
                .append("/v1/events/read");

        JSONObject jsonObject = new JSONObject();
        // If building the body throws, the listener gets an error Result carrying the exception
        // message and a null body, and no request is sent.
        try {
            jsonObject.put("appUserId", appUserId);
            jsonObject.put("eventId", eventId);
        } catch (JSONException e) {
            e.printStackTrace();
            httpAsyncTaskListener.onReceive(new Result(196613, e.getMessage()), null);
            return;
        }

        // Both headers declare JSON, and execute(jsonObject, ...) sends the object as the request
        // body.
        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(stringBuffer.toString(), "POST");
        httpAsyncTask.addHeader("Accept", "application/json");
        httpAsyncTask.addHeader("Content-Type", "application/json");

        httpAsyncTask.execute(jsonObject, new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String strData) {
                // As with the other wrapped calls, the listener receives the raw body whether or
                // not it parses as JSON.
                try {
                    JSONObject jsonRet = new JSONObject(strData);
                    if (httpAsyncTaskListener != null)
                        httpAsyncTaskListener.onReceive(result, strData);

                } catch (JSONException e) {
                    e.printStackTrace();

                    if (httpAsyncTaskListener != null)
                        httpAsyncTaskListener.onReceive(result, strData);
                }
            }
        });
    }

    /**
     * Fetches the player's part of a quest or winners event with GET /v1/events/{eventId}/{type}
     * (type "quest" or "winners").
     */
    public static void requestEventDetail(String eventId, String type, final HttpAsyncTask.HttpAsyncTaskListener httpAsyncTaskListener) {

        final SessionImpl session = SessionImpl.getInstance();

        // The event id and type go into the path as given, so eventId "42" and type "quest" give
        // ".../v1/events/42/quest".
        StringBuffer stringBuffer = new StringBuffer()
                .append(session.getUrl("eventCalendarUrl"))
                .append("/v1/events/")
                .append(eventId)
                .append("/")
                .append(type);

        // Game code and player id are handed to HttpAsyncTask as a parameter map instead of being
        // written into the URL as the list and badge calls do.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("gameCode", Configuration.getGameCode());
        params.put("appUserId", session.getPlayerID());

        // The caller's listener goes straight to the task, so there is no parse check or null
        // guard in between.
        new HttpAsyncTask(stringBuffer.toString(), "GET").execute(params, httpAsyncTaskListener);
    }

    /**
     * Claims rewards of a quest or winners event with a JSON POST /v1/events/{eventId}/reward
     * holding appUserId, eventId and the reward codes; without codes, every reward the player can
     * claim.
     */
    public static void requestReward(String eventId, List<String> rewardCodeList, final HttpAsyncTask.HttpAsyncTaskListener httpAsyncTaskListener) {

        final SessionImpl session = SessionImpl.getInstance();

        StringBuffer stringBuffer = new StringBuffer()
                .append(session.getUrl("eventCalendarUrl"))
                .append("/v1/events/")
                .append(eventId)
                .append("/reward");

        // The "rewardCodeList" key is left out when the list is null. An empty list is sent as an
        // empty JSON array.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appUserId", session.getPlayerID());
            jsonObject.put("eventId", eventId);
            if (rewardCodeList != null) {
                jsonObject.put("rewardCodeList", new JSONArray(rewardCodeList));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(stringBuffer.toString(), "POST");
        httpAsyncTask.addHeader("Accept", "application/json");
        // Only an Accept header is set here before the JSON object is sent as the body.
        httpAsyncTask.execute(jsonObject, httpAsyncTaskListener);
    }
}
