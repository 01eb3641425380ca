package com.zalvovan;

import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.models.User;
import com.zalvovan.core.SessionImpl;

/**
 * Twitter: the profile of the Twitter user whom the game signed in with Twitter Kit.
 */
public class Twitter {

    public interface RequestMyProfileListener {
        void onReceived(Result result, TwitterProfile profile);
    }

    public static class TwitterProfile {
        private final String playerID;
        private final String twitterID;
        private final String nickname;
        private final String profileImageURL;
        private final String formattedScreenName;

        public TwitterProfile(User user, String playerID) {
            this.playerID = playerID;
            this.twitterID = String.valueOf(user.id);
            this.nickname = user.name;
            this.profileImageURL = user.profileImageUrl;
            this.formattedScreenName = user.screenName;
        }

        public String getPlayerID() {
            return playerID;
        }

        public String getTwitterID() {
            return twitterID;
        }

        public String getNickname() {
            return nickname;
        }

        public String getProfileImageURL() {
            return profileImageURL;
        }

        public String getFormattedScreenName() {
            return formattedScreenName;
        }

        @Override
        public String toString() {
            return "TwitterProfile{playerID=" + playerID + ",twitterID=" + twitterID + ",nickname=" + nickname + "}";
        }
    }

    /** The signed-in Twitter user, with the player's ID; 196609 when no one has signed in to Twitter. */
    public static void requestMyProfile(final RequestMyProfileListener listener) {
        Log.APICalled("void Twitter.requestMyProfile(RequestMyProfileListener listener)", null);
        TwitterCore.getInstance().verifyCredentials(new TwitterCore.Callback<User>() {
            @Override
            public void success(User user) {
                if (listener != null)
                    listener.onReceived(new Result(0, "Success"), new TwitterProfile(user, SessionImpl.getInstance().getPlayerID()));
            }

            @Override
            public void failure(int status, String message) {
                if (listener != null)
                    listener.onReceived(new Result(196609, status, "Not connected to Twitter : " + message), null);
            }
        });
    }
}
