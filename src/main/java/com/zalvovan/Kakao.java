package com.zalvovan;

import android.graphics.Bitmap;

import com.zalvovan.kakao.KakaoImplVer1;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * Kakao: the connected Kakao user's profile and friends, messages, the story and unregistering,
 * through the Kakao channel plug-in of the build (KakaoImplVer1, on the Kakao SDK v1). Each call
 * needs the player connected to the Kakao channel; otherwise it answers 196609.
 */
public class Kakao {

    public interface RequestMyProfileListener {
        void onReceived(Result result, KakaoProfile kakaoProfile);
    }

    public interface RequestFriendsListener {
        void onReceived(Result result, List<KakaoProfile> appBuddyList, List<KakaoProfile> buddyList);
    }

    public interface SendMessageListener {
        void onSend(Result result);
    }

    public interface PostStoryListener {
        void onPost(Result result);
    }

    public interface UnregisterListener {
        void onUnregister(Result result);
    }

    public static class KakaoProfile {
        private boolean messageBlocked = false;
        private boolean supportedDevice = true;
        private String playerID;
        private String kakaoID;
        private String nickname;
        private String profileImageURL;
        private String hashedUserKey;

        public KakaoProfile() {
        }

        /** A Kakao user as the Kakao API answers it. */
        public KakaoProfile(JSONObject json) {
            this.kakaoID = Long.toString(json.optLong("user_id"));
            this.nickname = json.optString("nickname");
            this.profileImageURL = json.optString("profile_image_url");
            this.hashedUserKey = json.optString("hashed_talk_user_id");
            this.messageBlocked = json.optBoolean("message_blocked", false);
            this.supportedDevice = json.optBoolean("supported_device", true);
        }

        public void setPlayerID(String playerID) {
            this.playerID = playerID;
        }

        public String getPlayerID() {
            return playerID;
        }

        public void setKakaoID(String kakaoID) {
            this.kakaoID = kakaoID;
        }

        public String getKakaoID() {
            return kakaoID;
        }

        public String getNickname() {
            return nickname;
        }

        public String getProfileImageURL() {
            return profileImageURL;
        }

        public String getHashedUserKey() {
            return hashedUserKey;
        }

        public boolean getMessageBlocked() {
            return messageBlocked;
        }

        public boolean getSupportedDevice() {
            return supportedDevice;
        }

        @Override
        public String toString() {
            return "KakaoProfile{playerID=" + playerID + ",kakaoUserID=" + kakaoID + ",nickname=" + nickname
                    + ",messageBlocked=" + messageBlocked + ",supportedDevice=" + supportedDevice + "}";
        }
    }

    public static void requestMyProfile(RequestMyProfileListener listener) {
        Log.APICalled("void Kakao.requestMyProfile(RequestMyProfileListener listener)", null);
        KakaoImplVer1.getInstance().requestMyProfile(listener);
    }

    /** The friends who use the game (with their player IDs) and the others. */
    public static void requestFriends(RequestFriendsListener listener) {
        Log.APICalled("void Kakao.requestFriends(RequestFriendsListener listener)", null);
        KakaoImplVer1.getInstance().requestFriends(listener);
    }

    public static void sendMessage(KakaoProfile receiver, String templateID, String executeUrl, Map<String, Object> tags, SendMessageListener listener) {
        sendMessage(receiver, templateID, null, executeUrl, tags, listener);
    }

    public static void sendMessage(KakaoProfile receiver, String templateID, Bitmap image, String executeUrl, Map<String, Object> tags, SendMessageListener listener) {
        Log.APICalled("void Kakao.sendMessage(KakaoProfile receiver, String templateID, Bitmap image, String executeUrl, Map tags, SendMessageListener listener)",
                "receiver : " + receiver + ", templateID : " + templateID + ", image : " + image + ", executeUrl : " + executeUrl + ", tags : " + tags);
        KakaoImplVer1.getInstance().sendMessage(receiver, templateID, image, executeUrl, tags, listener);
    }

    public static void postStory(Bitmap image, String message, String executeUrl, PostStoryListener listener) {
        Log.APICalled("void Kakao.postStory(Bitmap image, String message, String executeUrl, PostStoryListener listener)",
                "image : " + image + ", message : " + message + ", executeUrl : " + executeUrl);
        KakaoImplVer1.getInstance().postStory(image, message, executeUrl, listener);
    }

    /** Disconnects the game from the Kakao account, and the Kakao channel from the player. */
    public static void unregister(UnregisterListener listener) {
        Log.APICalled("void Kakao.unregister(UnregisterListener listener)", null);
        KakaoImplVer1.getInstance().unregister(listener);
    }

    public static String getAccessToken() {
        return KakaoImplVer1.getInstance().getAccessToken();
    }

    public static com.kakao.api.Kakao getKakao() {
        return KakaoImplVer1.getInstance().getKakao();
    }
}
