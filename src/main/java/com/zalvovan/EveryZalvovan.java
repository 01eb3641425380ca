package com.zalvovan;

import com.zalvovan.core.SessionImpl;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The SDK's own account channel (EveryZalvovan): the profile of the account connected to the
 * player, and its friends who play the game (app buddies) or not (buddies), from the auth server:
 * POST {authUrl}/everyZalvovan/profile and /friends with the player's fields.
 */
public class EveryZalvovan {

    public interface RequestMyProfileListener {
        void onReceived(Result result, EveryZalvovanProfile profile);
    }

    public interface RequestFriendsListener {
        void onReceived(Result result, List<EveryZalvovanProfile> appBuddies, List<EveryZalvovanProfile> buddies);
    }

    public static class EveryZalvovanProfile {
        private final String playerID;
        private final String everyZalvovanID;
        private final String nickname;
        private final String statusMessage;
        private final String profileImageURL;
        private final String profileThumbnailImageURL;

        /** An account as the server answers it (cn, nickname, introduceText, ...; playerId for a player of the game). */
        public EveryZalvovanProfile(JSONObject json) {
            this.playerID = json.optString("playerId", null);
            this.everyZalvovanID = json.optString("cn");
            this.nickname = json.optString("nickname");
            this.statusMessage = json.optString("introduceText");
            this.profileImageURL = json.optString("profileImage");
            this.profileThumbnailImageURL = json.optString("profileThumbnailImage");
        }

        public String getPlayerID() {
            return playerID;
        }

        public String getEveryZalvovanID() {
            return everyZalvovanID;
        }

        public String getNickname() {
            return nickname;
        }

        public String getStatusMessage() {
            return statusMessage;
        }

        public String getProfileImageURL() {
            return profileImageURL;
        }

        public String getProfileThumbnailImageURL() {
            return profileThumbnailImageURL;
        }

        @Override
        public String toString() {
            return "EveryZalvovanProfile{playerID=" + playerID + ",everyZalvovanID=" + everyZalvovanID + ",nickname=" + nickname + "}";
        }
    }

    /** Posts the request as the signed-in player; 196609 without a sign-in. */
    private static void request(String path, SessionImpl.ResponseListener listener) {
        SessionImpl session = SessionImpl.getInstance();
        session.postAsPlayer(session.getUrl("authUrl") + "/everyZalvovan/" + path, new HashMap<String, String>(), listener);
    }

    public static void requestMyProfile(final RequestMyProfileListener listener) {
        Log.APICalled("void EveryZalvovan.requestMyProfile(RequestMyProfileListener listener)", null);
        request("profile", new SessionImpl.ResponseListener() {
            @Override
            public void onResponse(Result result, JSONObject json) {
                if (listener != null)
                    listener.onReceived(result, result.isSuccess() ? new EveryZalvovanProfile(json) : null);
            }
        });
    }

    public static void requestFriends(final RequestFriendsListener listener) {
        Log.APICalled("void EveryZalvovan.requestFriends(RequestFriendsListener listener)", null);
        request("friends", new SessionImpl.ResponseListener() {
            @Override
            public void onResponse(Result result, JSONObject json) {
                if (listener != null)
                    listener.onReceived(result, profiles(json.optJSONArray("appBuddies")), profiles(json.optJSONArray("buddies")));
            }
        });
    }

    private static List<EveryZalvovanProfile> profiles(JSONArray accounts) {
        List<EveryZalvovanProfile> profiles = new ArrayList<EveryZalvovanProfile>();
        for (int i = 0; accounts != null && i < accounts.length(); i++)
            profiles.add(new EveryZalvovanProfile(accounts.optJSONObject(i)));
        return profiles;
    }
}
