/*
 * Stand-in for the Kakao SDK v1 (a sign-in service, not rebuilt here): the members that the
 * project calls. It answers as the KakaoTalk app of this device would: login signs in the Kakao
 * user of this device (user) at once, connects the app to that account and issues an access token
 * (kept in the app's preferences); with no user there, the login is cancelled. The accounts and
 * who is whose friend are the stand-in's state (accounts, friends; addAccount fills them); the
 * messages sent and the stories posted are kept in messages and stories. Answers come on the main
 * thread with an HTTP-like status: 200 done, 400 bad request, 401 not logged in, 403 refused,
 * 499 cancelled by the user.
 */
package com.kakao.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class Kakao {
    public interface KakaoResponseHandler {
        void onComplete(int status, JSONObject result);
    }

    /** The Kakao user ID signed in on this device's KakaoTalk, or null when there is none. */
    public static String user;
    /** Kakao accounts by user ID, as the API answers them (user_id, nickname, ...). */
    public static final Map<String, JSONObject> accounts = Collections.synchronizedMap(new LinkedHashMap<String, JSONObject>());
    /** Each user's friends, and the users who have connected this app to their account. */
    public static final Map<String, Set<String>> friends = Collections.synchronizedMap(new LinkedHashMap<String, Set<String>>());
    public static final Set<String> appUsers = Collections.synchronizedSet(new HashSet<String>());
    public static final List<JSONObject> messages = Collections.synchronizedList(new ArrayList<JSONObject>());
    public static final List<JSONObject> stories = Collections.synchronizedList(new ArrayList<JSONObject>());

    static {
        user = addAccount(null, "Kakao User", false);
        appUsers.add(addAccount(user, "App Friend", false));
        addAccount(user, "Friend", false);
    }

    /** A new account (a friend of friendOf, if given); answers its user ID. */
    public static String addAccount(String friendOf, String nickname, boolean messageBlocked) {
        String id = String.valueOf(accounts.size() + 1);
        try {
            accounts.put(id, new JSONObject().put("user_id", Long.parseLong(id)).put("nickname", nickname)
                    .put("profile_image_url", "https://kakao.example/" + id + ".png")
                    .put("hashed_talk_user_id", UUID.nameUUIDFromBytes(id.getBytes()).toString())
                    .put("message_blocked", messageBlocked).put("supported_device", true));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        friends.put(id, new HashSet<String>());
        if (friendOf != null) {
            friends.get(friendOf).add(id);
            friends.get(id).add(friendOf);
        }
        return id;
    }

    private final SharedPreferences preferences;

    public Kakao(Context context) {
        preferences = context.getSharedPreferences("Kakao.StandIn", Context.MODE_PRIVATE);
    }

    public String getAccessToken() {
        return preferences.getString("accessToken", null);
    }

    public boolean hasTokens() {
        return getAccessToken() != null;
    }

    /** The user of the token, or null when logged out or when the app was unregistered. */
    private String tokenUser() {
        String id = preferences.getString("user", null);
        return hasTokens() && id != null && appUsers.contains(id) ? id : null;
    }

    private static void answer(final KakaoResponseHandler handler, final int status, final JSONObject result) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.onComplete(status, result);
            }
        });
    }

    private static void error(KakaoResponseHandler handler, int status, String message) {
        try {
            answer(handler, status, new JSONObject().put("message", message));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The login screen: signs in this device's user, answering the user and the token. */
    public void login(Activity activity, KakaoResponseHandler handler) {
        String id = user;
        if (id == null) {
            error(handler, 499, "User canceled");
            return;
        }
        appUsers.add(id);
        String token = UUID.randomUUID().toString();
        preferences.edit().putString("user", id).putString("accessToken", token).commit();
        try {
            answer(handler, 200, new JSONObject(accounts.get(id).toString()).put("access_token", token));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public void logout(KakaoResponseHandler handler) {
        preferences.edit().clear().commit();
        answer(handler, 200, new JSONObject());
    }

    /** Disconnects the app from the user's account and logs out. */
    public void unregister(KakaoResponseHandler handler) {
        String id = tokenUser();
        if (id == null) {
            error(handler, 401, "Not logged in");
            return;
        }
        appUsers.remove(id);
        logout(handler);
    }

    public void localUser(KakaoResponseHandler handler) {
        String id = tokenUser();
        if (id == null)
            error(handler, 401, "Not logged in");
        else
            answer(handler, 200, accounts.get(id));
    }

    /** The user's friends who use this app (app_friends_info) and the others (friends_info). */
    public void friends(KakaoResponseHandler handler) {
        String id = tokenUser();
        if (id == null) {
            error(handler, 401, "Not logged in");
            return;
        }
        JSONArray appFriends = new JSONArray();
        JSONArray others = new JSONArray();
        for (String friend : new ArrayList<String>(friends.get(id)))
            (appUsers.contains(friend) ? appFriends : others).put(accounts.get(friend));
        try {
            answer(handler, 200, new JSONObject().put("app_friends_info", appFriends).put("friends_info", others));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A message from a template to a friend who accepts messages. */
    public void sendMessage(Context context, KakaoResponseHandler handler, String receiverId, String templateId, Bitmap image,
                            String executeUrl, Map<String, ?> metaInfo) {
        String id = tokenUser();
        JSONObject receiver = receiverId == null ? null : accounts.get(receiverId);
        if (id == null) {
            error(handler, 401, "Not logged in");
        } else if (receiver == null || !friends.get(id).contains(receiverId) || TextUtils.isEmpty(templateId)) {
            error(handler, 400, "No such friend or no template : " + receiverId + ", " + templateId);
        } else if (receiver.optBoolean("message_blocked")) {
            error(handler, 403, "The receiver blocks messages");
        } else {
            try {
                messages.add(new JSONObject().put("sender", id).put("receiver", receiverId).put("templateId", templateId)
                        .put("image", image != null).put("executeUrl", executeUrl)
                        .put("metaInfo", metaInfo == null ? new JSONObject() : new JSONObject(metaInfo)));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            answer(handler, 200, new JSONObject());
        }
    }

    /** A story with an image (required) and a message on the user's story. */
    public void postStory(Activity activity, KakaoResponseHandler handler, Bitmap image, String message, String executeUrl) {
        String id = tokenUser();
        if (id == null) {
            error(handler, 401, "Not logged in");
        } else if (image == null) {
            error(handler, 400, "No image");
        } else {
            try {
                stories.add(new JSONObject().put("user", id).put("message", message).put("executeUrl", executeUrl)
                        .put("width", image.getWidth()).put("height", image.getHeight()));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            answer(handler, 200, new JSONObject());
        }
    }
}
