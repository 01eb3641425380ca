/*
 * Stand-in for the Facebook SDK's Graph requests (a sign-in service, not rebuilt here): the calls
 * that the project makes, answered as Facebook would for the user of the access token. The
 * accounts (addAccount), friendships, the users who use the app, the permissions each user granted
 * it and what was posted (posts) are the stand-in's state; LoginManager issues the tokens. Paths:
 * me; me/friends (the friends who use the app); me/apprequests (a game request, sent to the
 * friends who don't yet: {request, to, from}); me/photos (an image) and me/feed, which need the
 * publish_actions permission. Answers come on the main thread with an HTTP status (401: no such
 * token, 403: permission missing).
 */
package com.facebook;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GraphRequest {
    public interface Callback {
        void onCompleted(int status, JSONObject response);
    }

    /** The Facebook user signed in on this device, or null when there is none. */
    public static String user;
    public static final Map<String, JSONObject> accounts = Collections.synchronizedMap(new LinkedHashMap<String, JSONObject>());
    public static final Map<String, Set<String>> friends = Collections.synchronizedMap(new HashMap<String, Set<String>>());
    public static final Set<String> appUsers = Collections.synchronizedSet(new HashSet<String>());
    public static final Map<String, Set<String>> granted = Collections.synchronizedMap(new HashMap<String, Set<String>>());
    /** Access tokens to their users. */
    public static final Map<String, String> tokens = Collections.synchronizedMap(new HashMap<String, String>());
    public static final List<JSONObject> posts = Collections.synchronizedList(new ArrayList<JSONObject>());

    static {
        user = addAccount(null, "Facebook User");
        appUsers.add(addAccount(user, "App Friend"));
        addAccount(user, "Friend");
    }

    /** A new account (a friend of friendOf, if given); answers its ID. */
    public static String addAccount(String friendOf, String name) {
        String id = String.valueOf(100000 + accounts.size());
        try {
            accounts.put(id, new JSONObject().put("id", id).put("name", name));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        friends.put(id, new HashSet<String>());
        granted.put(id, new HashSet<String>());
        if (friendOf != null) {
            friends.get(friendOf).add(id);
            friends.get(id).add(friendOf);
        }
        return id;
    }

    private final String accessToken;
    private final String path;
    private final Map<String, ?> params;
    private final String method;

    public GraphRequest(String accessToken, String path, Map<String, ?> params, String method) {
        this.accessToken = accessToken;
        this.path = path;
        this.params = params == null ? new HashMap<String, Object>() : params;
        this.method = method;
    }

    public void executeAsync(final Callback callback) {
        final int[] status = {200};
        final JSONObject response = new JSONObject();
        try {
            status[0] = answer(response);
            if (status[0] != 200)
                response.put("message", "Graph error " + status[0] + " : " + method + " " + path);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(status[0], response);
            }
        });
    }

    private int answer(JSONObject response) throws Exception {
        String me = accessToken == null ? null : tokens.get(accessToken);
        if (me == null)
            return 401;
        if (path.equals("me")) {
            for (String key : new String[] {"id", "name"})
                response.put(key, accounts.get(me).get(key));
            return 200;
        }
        JSONArray appFriends = new JSONArray();
        JSONArray others = new JSONArray();
        for (String friend : new ArrayList<String>(friends.get(me)))
            (appUsers.contains(friend) ? appFriends : others).put(friend);
        if (path.equals("me/friends")) {
            JSONArray data = new JSONArray();
            for (int i = 0; i < appFriends.length(); i++)
                data.put(accounts.get(appFriends.getString(i)));
            response.put("data", data);
            return 200;
        }
        if (path.equals("me/apprequests")) {
            if (others.length() == 0)
                return 400;
            response.put("request", java.util.UUID.randomUUID().toString()).put("to", others).put("from", accounts.get(me));
        } else if (!path.equals("me/photos") && !path.equals("me/feed")) {
            return 404;
        } else if (!granted.get(me).contains("publish_actions")) {
            return 403;
        } else if (path.equals("me/photos") && !(params.get("image") instanceof Bitmap)) {
            return 400;
        }
        JSONObject post = new JSONObject().put("user", me).put("path", path);
        for (Map.Entry<String, ?> param : params.entrySet())
            post.put(param.getKey(), param.getValue() instanceof Bitmap ? "image" : param.getValue());
        posts.add(post);
        return 200;
    }
}
