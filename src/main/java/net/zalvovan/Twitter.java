/*
 * Fetches a Twitter profile through com.zalvovan.Twitter and gives the caller a net.zalvovan copy.
 * requestMyProfile passes an adapter listener down; when it fires, the adapter wraps the Result
 * and copies the profile field by field, keeping a null profile as null. TwitterProfile can also
 * be built directly from a Twitter SDK User plus a player ID.
 */
package net.zalvovan;

import com.twitter.sdk.android.core.models.User;

/**
 * Thin layer over com.zalvovan.Twitter that converts its profile and callback types into the
 * net.zalvovan ones.
 */
public class Twitter
{
    /**
     * Mutable holder; every field starts null with the no-arg constructor.
     */
    public static class TwitterProfile
    {
        private String playerID;
        private String twitterID;
        private String nickname;
        private String profileImageURL;
        private String formattedScreenName;

        public TwitterProfile()
        {
        }

        /**
         * Expects a non-null profile, which requestMyProfile checks before calling it.
         */
        public TwitterProfile(com.zalvovan.Twitter.TwitterProfile profile)
        {
            this.playerID = profile.getPlayerID();
            this.twitterID = profile.getTwitterID();
            this.nickname = profile.getNickname();
            this.profileImageURL = profile.getProfileImageURL();
            this.formattedScreenName = profile.getFormattedScreenName();
        }

        /**
         * twitterID is the numeric user id as a decimal string, so id 12345 becomes "12345".
         * formattedScreenName takes the screen name as given, with nothing added.
         */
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

        public void setPlayerID(String playerID) {
            this.playerID = playerID;
        }

        public String getTwitterID() {
            return twitterID;
        }

        public void setTwitterID(String twitterID) {
            this.twitterID = twitterID;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getProfileImageURL() {
            return profileImageURL;
        }

        public void setProfileImageURL(String profileImageURL) {
            this.profileImageURL = profileImageURL;
        }

        public String getFormattedScreenName() {
            return formattedScreenName;
        }

        public void setFormattedScreenName(String formattedScreenName) {
            this.formattedScreenName = formattedScreenName;
        }

        @Override
        public String toString()
        {
            // Null fields print as the word null.
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("TwitterProfile{playerID=");
            stringBuffer.append(this.playerID);
            stringBuffer.append(",twitterID=");
            stringBuffer.append(this.twitterID);
            stringBuffer.append(",nickname=");
            stringBuffer.append(this.nickname);
            stringBuffer.append(",profileImageURL=");
            stringBuffer.append(this.profileImageURL);
            stringBuffer.append(",formattedScreenName=");
            stringBuffer.append(this.formattedScreenName);
            stringBuffer.append("}");
            return stringBuffer.toString();
        }
    }

    public interface RequestMyProfileListener
    {
        void onReceived(Result result, TwitterProfile twitterProfile);
    }

    public Twitter() {  }

    /**
     * A null profile reaches the listener as null rather than as an empty TwitterProfile. A null
     * listener means the result is dropped.
     */
    public static void requestMyProfile(final RequestMyProfileListener listener)
    {
        com.zalvovan.Twitter.requestMyProfile(new com.zalvovan.Twitter.RequestMyProfileListener() {
            @Override
            public void onReceived(com.zalvovan.Result result, com.zalvovan.Twitter.TwitterProfile profile) {
                if (listener != null) {
                    if (profile == null) {
                        listener.onReceived(new Result(result), null);
                    } else {
                        listener.onReceived(new Result(result), new TwitterProfile(profile));
                    }
                }
            }
        });

    }
}
