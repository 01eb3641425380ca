/*
 * Adapts the com.zalvovan EveryZalvovan profile and friends requests to this package's own
 * profile, result and listener types. Each request method registers an anonymous com.zalvovan
 * listener; when it fires, the incoming result and profiles are copied into net.zalvovan objects
 * and passed to the caller's listener. EveryZalvovanProfile is a mutable holder of six strings,
 * filled from a JSON object, from a com.zalvovan profile, or through its setters. Answers arrive
 * only through the callbacks; the static methods return nothing.
 */
package net.zalvovan;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * EveryZalvovan
 */
public abstract class EveryZalvovan
{
    /**
     * Log tag used when the JSON constructor writes its input at verbose level.
     */
    private static final String TAG = "EveryZalvovan";

    /**
     * EveryZalvovanProfile
     * 
     */
    public static class EveryZalvovanProfile
    {
        /**
         * Set only by the setter or the com.zalvovan copy constructor; the JSON constructor leaves
         * it null.
         */
        private String playerID;
        private String everyZalvovanID;
        private String nickname;
        private String profileImageURL;
        private String profileThumbnailImageURL;
        private String statusMessage;
        
        /**
         * EveryZalvovanProfile
         * 
         */
        public EveryZalvovanProfile()
        {
        }

        /**
         * EveryZalvovanProfile (json)
         * 
         * @param json profile json
         */
        public EveryZalvovanProfile(JSONObject json)
        {
            // A null JSON leaves every field null, just like the no-argument constructor.
            if (json != null) {
                Log.v(TAG, "json = " + json);
                // org.json optString returns an empty string for a missing key, so a parsed
                // profile holds empty strings rather than nulls for absent fields; the cn key
                // feeds the EveryZalvovan ID and introduceText feeds the status message.
                this.everyZalvovanID = json.optString("cn");
                this.nickname = json.optString("nickname");
                this.statusMessage = json.optString("introduceText");
                this.profileImageURL = json.optString("profileImage");
                this.profileThumbnailImageURL = json.optString("profileThumbnailImage");
            }
        }
        
        /**
         * EveryZalvovanProfile (Android API)
         * 
         * @param profile profile
         */
        public EveryZalvovanProfile(com.zalvovan.EveryZalvovan.EveryZalvovanProfile profile)
        {
            // A null source yields a profile with all six fields null.
            if (profile != null) {
                this.playerID = profile.getPlayerID();
                this.everyZalvovanID = profile.getEveryZalvovanID();
                this.nickname = profile.getNickname();
                this.statusMessage = profile.getStatusMessage();
                this.profileImageURL = profile.getProfileImageURL();
                this.profileThumbnailImageURL = profile.getProfileThumbnailImageURL();
            }
        }
        
        /**
         * playerID 설정
         * 
         * @param playerID playerID
         */
        public void setPlayerID(String playerID){
            this.playerID = playerID;
        }
        
        /**
         * playerID 조회
         * 
         * @return playerID
         */
        public String getPlayerID(){
            return this.playerID;
        }

        /**
         * EveryZalvovan ID
         * 
         * @param everyZalvovanID everyZalvovanID
         */
        public void setEveryZalvovanID(String everyZalvovanID){
            this.everyZalvovanID = everyZalvovanID;
        }

        public String getEveryZalvovanID(){
            return this.everyZalvovanID;
        }
        
        /**
         * 사용자의 NICKNAME
         * 
         * @param nickname 사용자의 NICKNAME
         */
        public void setNickname(String nickname){
            this.nickname = nickname;
        }

        public String getNickname(){
            return this.nickname;
        }
        
        /**
         * 사용자의 EveryZalvovan 프로필 이미지 URL
         * 
         * @param imageURL 사용자의 EveryZalvovan 프로필 이미지 URL
         */
        public void setProfileImageURL(String imageURL){
            this.profileImageURL = imageURL;
        }

        public String getProfileImageURL(){
            return this.profileImageURL;
        }

        /**
         * 사용자의 EveryZalvovan 프로필 썸네일 이미지 URL
         * 
         * @param imageURL 사용자의 EveryZalvovan 프로필 썸네일 이미지 URL
         */
        public void setProfileThumbnailImageURL(String imageURL){
            this.profileThumbnailImageURL = imageURL;
        }

        public String getProfileThumbnailImageURL(){
            return this.profileThumbnailImageURL;
        }
        
        /**
         * 사용자의 상태메시지
         * 
         * @param statusMessage 사용자의 상태메시지
         */
        public void setStatusMessage(String statusMessage){
            this.statusMessage = statusMessage;
        }
        
        public String getStatusMessage(){
            return this.statusMessage;
        }
        
        /**
         * Builds a one-line dump of all six fields; null fields print as the text null.
         */
        public String toString()
        {
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("EveryZalvovanProfile{");
            stringBuffer.append("playerID=");
            stringBuffer.append(this.playerID);
            stringBuffer.append(",everyZalvovanID=");
            stringBuffer.append(this.everyZalvovanID);
            stringBuffer.append(",nickname=");
            stringBuffer.append(this.nickname);
            stringBuffer.append(",profileImageURL=");
            stringBuffer.append(this.profileImageURL);
            stringBuffer.append(",profileThumbnailImageURL=");
            stringBuffer.append(this.profileThumbnailImageURL);
            stringBuffer.append(",statusMessage=");
            stringBuffer.append(this.statusMessage);
            stringBuffer.append("}");
            return stringBuffer.toString();
        }
    }

    /**
     * RequestMyProfileListener
     *
     */
    public interface RequestMyProfileListener {
        /**
         * The profile passed here is never null when it comes through requestMyProfile, though its
         * fields may be.
         */
        public void onReceived(Result result, EveryZalvovanProfile profile);
    }
    
    /**
     * 사용자의 EveryZalvovan 정보 요청
     * 
     * @param listener RequestMyProfileListener
     */
    public static void requestMyProfile(final RequestMyProfileListener listener) {
        // The caller's listener is captured by the anonymous wrapper; with a null listener the
        // request is still sent but its answer is dropped.
        com.zalvovan.EveryZalvovan.requestMyProfile(new com.zalvovan.EveryZalvovan.RequestMyProfileListener() {
            @Override
            public void onReceived(com.zalvovan.Result result, com.zalvovan.EveryZalvovan.EveryZalvovanProfile profile) {
                // A profile object is always built, so a null profile from the inner call reaches
                // the listener as a non-null profile whose fields are all null.
                if (listener != null) listener.onReceived(new Result(result), new EveryZalvovanProfile(profile));
            }
        });
    }

    /**
     * RequestFriendsListener
     *
     */
    public interface RequestFriendsListener {
        /**
         * App buddies and buddies arrive as two separate lists, each in the order the com.zalvovan
         * callback supplied.
         */
        public void onReceived(Result result, List<EveryZalvovanProfile> appBuddies, List<EveryZalvovanProfile> buddies);
    }

    /**
     * 사용자의 앱 프렌즈, 프렌즈 목록 요청
     * 
     * @param listener RequestFriendsListener
     */
    public static void requestFriends(final RequestFriendsListener listener) {
        com.zalvovan.EveryZalvovan.requestFriends(new com.zalvovan.EveryZalvovan.RequestFriendsListener() {
            @Override
            public void onReceived(com.zalvovan.Result result, List<com.zalvovan.EveryZalvovan.EveryZalvovanProfile> appBuddyList, List<com.zalvovan.EveryZalvovan.EveryZalvovanProfile> buddyList) {
                // With a null listener nothing is converted.
                if (listener != null) {
                    // Fresh lists are made on each callback, so the listener always gets two
                    // non-null lists, empty when the inner call passed null.
                    List<EveryZalvovanProfile> appBuddies = new ArrayList<EveryZalvovanProfile>();
                    List<EveryZalvovanProfile> buddies = new ArrayList<EveryZalvovanProfile>();

                    // Order is kept: the third app buddy in the source list becomes the third
                    // entry in appBuddies, and a null entry becomes an all-null profile.
                    if (appBuddyList != null) {
                        for (com.zalvovan.EveryZalvovan.EveryZalvovanProfile profile : appBuddyList) {
                            EveryZalvovanProfile everyZalvovanProfile = new EveryZalvovanProfile(profile);
                            appBuddies.add(everyZalvovanProfile);
                        }
                    }

                    // Converted independently of the app buddy list, so one list being null does
                    // not affect the other.
                    if (buddyList != null) {
                        for (com.zalvovan.EveryZalvovan.EveryZalvovanProfile profile : buddyList) {
                            EveryZalvovanProfile everyZalvovanProfile = new EveryZalvovanProfile(profile);
                            buddies.add(everyZalvovanProfile);
                        }
                    }

                    // The result is wrapped the same way as in requestMyProfile before both lists
                    // are handed over.
                    listener.onReceived(new Result(result), appBuddies, buddies);
                }
            }
        });
    }
}
