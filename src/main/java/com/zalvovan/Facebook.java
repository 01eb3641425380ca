package com.zalvovan;

import android.content.Context;
import android.graphics.Bitmap;

import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ChannelManager;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.network.ChannelNetwork;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.storage.ChannelDataManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Facebook: the Graph calls for the Facebook user connected to the player (with the access token
 * of the Facebook channel): profile, friends who play the game (with their players), game
 * requests to invite friends, photos and status updates, more permissions; and the invitations
 * that the auth server keeps (POST {authUrl}/facebook/invitations, /inviters, /inviters/delete).
 * Without the Facebook channel each call answers 196609.
 */
public class Facebook {
    private static final String TAG = Facebook.class.getSimpleName();
    private static final String CHANNEL_NAME = "Facebook";

    public interface RequestMyProfileListener {
        void onReceived(Result result, FacebookProfile facebookProfile);
    }

    public interface RequestFriendsListener {
        void onReceived(Result result, List<FacebookProfile> facebookProfileList);
    }

    public interface InviteFriendsListener {
        void onInvite(Result result, List<String> friendList);
    }

    public interface RequestInvitersListener {
        void onReceived(Result result, List<FacebookProfile> inviterFacebookProfileList);
    }

    public interface DeleteInvitersListener {
        void onDelete(Result result);
    }

    public interface PostPhotoListener {
        void onPost(Result result);
    }

    public interface PostStatusUpdateListener {
        void onPost(Result result);
    }

    public interface RequestProfilesListener {
        /** profiles: Facebook ID to the ID of the player linked to it. */
        void onReceived(Result result, Map<String, String> profiles);
    }

    public static class FacebookProfile {
        private String playerID;
        private final String facebookID;
        private final String name;

        public FacebookProfile(String playerID, String facebookID, String name) {
            this.playerID = playerID;
            this.facebookID = facebookID;
            this.name = name;
        }

        public String getPlayerID() {
            return playerID;
        }

        public String getFacebookID() {
            return facebookID;
        }

        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            return "FacebookProfile{playerID=" + playerID + ",facebookID=" + facebookID + ",name=" + name + "}";
        }
    }

    private static Context context() {
        return ActivityManager.getInstance().getApplicationContext();
    }

    /** The Graph answer as a Result: 200 success, 401 not connected (no or no valid token). */
    private static Result result(int status, JSONObject json) {
        if (status == 200)
            return new Result(0, "Success");
        if (status == 401)
            return new Result(196609, "Not connected to Facebook");
        return new Result(65538, status, json.optString("message"));
    }

    private static void graph(String path, Map<String, ?> params, String method, GraphRequest.Callback callback) {
        String token = context() == null ? null : ChannelDataManager.getChannelToken(context(), CHANNEL_NAME);
        if (token == null)
            callback.onCompleted(401, new JSONObject());
        else
            new GraphRequest(token, path, params, method).executeAsync(callback);
    }

    /** An auth server request as the player connected to Facebook; 196609 without the channel. */
    private static void post(String path, Map<String, String> params, SessionImpl.ResponseListener listener) {
        SessionImpl session = SessionImpl.getInstance();
        String facebookID = ChannelManager.getInstance().getChannelID(CHANNEL_NAME);
        if (facebookID == null || session.getGameToken() == null) {
            listener.onResponse(result(401, null), new JSONObject());
            return;
        }
        params.putAll(session.playerParams());
        params.put("facebookId", facebookID);
        session.post("/facebook/" + path, params, listener);
    }

    public static void requestMyProfile(final RequestMyProfileListener listener) {
        Log.APICalled("void Facebook.requestMyProfile(RequestMyProfileListener listener)", null);
        graph("me", null, "GET", new GraphRequest.Callback() {
            @Override
            public void onCompleted(int status, JSONObject json) {
                FacebookProfile profile = status != 200 ? null
                        : new FacebookProfile(SessionImpl.getInstance().getPlayerID(), json.optString("id"), json.optString("name"));
                if (listener != null)
                    listener.onReceived(result(status, json), profile);
            }
        });
    }

    /** The friends who use the game, each with the player linked to it. */
    public static void requestFriends(final RequestFriendsListener listener) {
        Log.APICalled("void Facebook.requestFriends(RequestFriendsListener listener)", null);
        graph("me/friends", null, "GET", new GraphRequest.Callback() {
            @Override
            public void onCompleted(int status, JSONObject json) {
                final List<FacebookProfile> friends = new ArrayList<FacebookProfile>();
                List<String> ids = new ArrayList<String>();
                JSONArray data = json.optJSONArray("data");
                for (int i = 0; data != null && i < data.length(); i++) {
                    friends.add(new FacebookProfile(null, data.optJSONObject(i).optString("id"), data.optJSONObject(i).optString("name")));
                    ids.add(data.optJSONObject(i).optString("id"));
                }
                if (status != 200) {
                    if (listener != null)
                        listener.onReceived(result(status, json), friends);
                    return;
                }
                requestProfiles(ids, new RequestProfilesListener() {
                    @Override
                    public void onReceived(Result result, Map<String, String> profiles) {
                        for (FacebookProfile friend : friends)
                            friend.playerID = profiles.get(friend.getFacebookID());
                        if (listener != null)
                            listener.onReceived(result, friends);
                    }
                });
            }
        });
    }

    /** A game request to the friends who don't play yet; the auth server keeps who invited them. */
    public static void inviteFriends(String message, String title, final InviteFriendsListener listener) {
        Log.APICalled("void Facebook.inviteFriends(String message, String title, InviteFriendsListener listener)", message + ", " + title);
        Map<String, String> params = new HashMap<String, String>();
        params.put("message", message);
        params.put("title", title);
        graph("me/apprequests", params, "POST", new GraphRequest.Callback() {
            @Override
            public void onCompleted(int status, final JSONObject json) {
                final List<String> invited = new ArrayList<String>();
                JSONArray to = json.optJSONArray("to");
                for (int i = 0; to != null && i < to.length(); i++)
                    invited.add(to.optString(i));
                if (status != 200) {
                    if (listener != null)
                        listener.onInvite(result(status, json), invited);
                    return;
                }
                Map<String, String> record = new HashMap<String, String>();
                record.put("name", json.optJSONObject("from").optString("name"));
                record.put("invited", to.toString());
                post("invitations", record, new SessionImpl.ResponseListener() {
                    @Override
                    public void onResponse(Result result, JSONObject answer) {
                        if (listener != null)
                            listener.onInvite(result, invited);
                    }
                });
            }
        });
    }

    /** The players who invited this Facebook user to the game. */
    public static void requestInviters(final RequestInvitersListener listener) {
        Log.APICalled("void Facebook.requestInviters(RequestInvitersListener listener)", null);
        post("inviters", new HashMap<String, String>(), new SessionImpl.ResponseListener() {
            @Override
            public void onResponse(Result result, JSONObject json) {
                List<FacebookProfile> inviters = new ArrayList<FacebookProfile>();
                JSONArray array = json.optJSONArray("inviters");
                for (int i = 0; array != null && i < array.length(); i++) {
                    JSONObject inviter = array.optJSONObject(i);
                    inviters.add(new FacebookProfile(inviter.optString("playerId"), inviter.optString("facebookId"), inviter.optString("name")));
                }
                if (listener != null)
                    listener.onReceived(result, inviters);
            }
        });
    }

    /** Removes the invitations of these players (by player ID). */
    public static void deleteInviters(List<String> playerIDList, final DeleteInvitersListener listener) {
        Log.APICalled("void Facebook.deleteInviters(List<String> playerIDList, DeleteInvitersListener listener)", String.valueOf(playerIDList));
        Map<String, String> params = new HashMap<String, String>();
        params.put("playerIds", playerIDList == null ? "[]" : new JSONArray(playerIDList).toString());
        post("inviters/delete", params, new SessionImpl.ResponseListener() {
            @Override
            public void onResponse(Result result, JSONObject json) {
                if (listener != null)
                    listener.onDelete(result);
            }
        });
    }

    public static void postPhoto(String message, Bitmap image, final PostPhotoListener listener) {
        Log.APICalled("void Facebook.postPhoto(String message, Bitmap image, PostPhotoListener listener)", message + ", " + image);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("message", message);
        params.put("image", image);
        graph("me/photos", params, "POST", new GraphRequest.Callback() {
            @Override
            public void onCompleted(int status, JSONObject json) {
                if (listener != null)
                    listener.onPost(result(status, json));
            }
        });
    }

    public static void postStatusUpdate(String name, String picture, String link, String caption, String description, Map<String, String> extras,
                                        PostStatusUpdateListener listener) {
        postStatusUpdate(null, name, picture, link, caption, description, extras, listener);
    }

    public static void postStatusUpdate(String message, String name, String picture, String link, String caption, String description,
                                        PostStatusUpdateListener listener) {
        postStatusUpdate(message, name, picture, link, caption, description, null, listener);
    }

    private static void postStatusUpdate(String message, String name, String picture, String link, String caption, String description,
                                         Map<String, String> extras, final PostStatusUpdateListener listener) {
        Log.APICalled("void Facebook.postStatusUpdate(...)", "message : " + message + ", name : " + name + ", link : " + link + ", extras : " + extras);
        Map<String, String> params = new HashMap<String, String>();
        if (extras != null)
            params.putAll(extras);
        String[] keys = {"message", "name", "picture", "link", "caption", "description"};
        String[] values = {message, name, picture, link, caption, description};
        for (int i = 0; i < keys.length; i++) {
            if (values[i] != null)
                params.put(keys[i], values[i]);
        }
        graph("me/feed", params, "POST", new GraphRequest.Callback() {
            @Override
            public void onCompleted(int status, JSONObject json) {
                if (listener != null)
                    listener.onPost(result(status, json));
            }
        });
    }

    /** Asks the user for more permissions (publish_actions to post) on the login screen. */
    public static void addPermissions(List<String> permissions) {
        Log.APICalled("void Facebook.addPermissions(List<String> permissions)", String.valueOf(permissions));
        if (ChannelManager.getInstance().getChannelID(CHANNEL_NAME) == null) {
            Log.w(TAG, "addPermissions : not connected to Facebook");
            return;
        }
        LoginManager.getInstance().logIn(ActivityManager.getInstance().getActivity(), permissions, new LoginManager.Callback() {
            @Override
            public void onCompleted(String accessToken) {
                Log.d(TAG, "addPermissions : " + (accessToken != null ? "granted" : "canceled"));
                if (accessToken != null)
                    ChannelDataManager.setChannelToken(context(), CHANNEL_NAME, accessToken);
            }
        });
    }

    /** The players linked to these Facebook users, by the auth server. */
    public static void requestProfiles(List<String> facebookIDList, final RequestProfilesListener listener) {
        Log.APICalled("void Facebook.requestProfiles(List<String> facebookIDList, RequestProfilesListener listener)", String.valueOf(facebookIDList));
        final Map<String, String> profiles = new HashMap<String, String>();
        SessionImpl session = SessionImpl.getInstance();
        if (session.getGameToken() == null) {
            if (listener != null)
                listener.onReceived(new Result(196609, "Not authenticated"), profiles);
            return;
        }
        ChannelNetwork.profiles(session.getUrl("authUrl"), session.getPlayerID(), "1", Configuration.getGameCode(), facebookIDList, session.getGameToken(),
                new HttpAsyncTask.HttpAsyncTaskListener() {
                    @Override
                    public void onReceive(Result result, String data) {
                        JSONObject json = SessionImpl.parse(result, data);
                        JSONObject resultData = json.optJSONObject("resultData");
                        JSONArray players = resultData == null ? null : resultData.optJSONArray("players");
                        for (int i = 0; players != null && i < players.length(); i++)
                            profiles.put(players.optJSONObject(i).optString("facebookKey"), players.optJSONObject(i).optString("playerId"));
                        if (listener != null)
                            listener.onReceived(SessionImpl.serverResult(result, json), profiles);
                    }
                });
    }
}
