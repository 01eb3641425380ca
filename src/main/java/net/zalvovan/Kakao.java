/*
 * Exposes a static Kakao API in net.zalvovan that forwards each request to the same-named
 * com.zalvovan.Kakao class and converts what comes back into this package's own Result and
 * KakaoProfile types. Each request method wraps the caller's listener in an adapter for the
 * com.zalvovan listener type. When the callback fires, the adapter wraps the com.zalvovan.Result
 * in a new Result and copies any profiles before passing them on, and it does nothing if the
 * caller gave a null listener. Calls whose signatures differ by back end go through reflection and
 * pick the overload by whether Utils.containsClass returns true for
 * com.zalvovan.kakao.KakaoImplVer1 or KakaoImplVer2, with Ver1 tested first. Reflection exceptions
 * are printed with printStackTrace and not rethrown. The nested classes hold data filled from
 * Kakao SDK objects, from a com.zalvovan profile or from JSON.
 */
package net.zalvovan;

import android.graphics.Bitmap;

import com.kakao.friends.response.model.FriendInfo;
import com.kakao.usermgmt.response.model.UserProfile;
import com.zalvovan.util.Utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class Kakao {
    private static final String TAG = "Kakao";

    /**
     * Declares no methods; it only groups the send, post-story, unregister and invitation listener
     * types under one supertype, and the profile and friends listeners do not extend it.
     */
    public interface ResponseListener {
    }

    /**
     * Fetches the current user's profile through com.zalvovan.Kakao and hands it to listener from
     * the adapter. A null profile from the back end is passed on as null rather than wrapped, so
     * listener must accept a null profile, while the Result is always a fresh wrapper.
     */
    public static void requestMyProfile(RequestMyProfileListener listener) {
        // Copied into a final local so the anonymous adapter can capture it; each request method
        // below uses the same pattern.
        final RequestMyProfileListener fListener = listener;
        com.zalvovan.Kakao.requestMyProfile(new com.zalvovan.Kakao.RequestMyProfileListener() {
            @Override
            public void onReceived(com.zalvovan.Result result, com.zalvovan.Kakao.KakaoProfile kakaoProfile) {
                if (fListener != null) {
                    if (kakaoProfile == null) {
                        fListener.onReceived(new Result(result), null);
                    } else {
                        // The copying constructor also pulls back-end-specific fields by
                        // reflection, so which fields end up set depends on which implementation
                        // class is present.
                        fListener.onReceived(new Result(result), new KakaoProfile(kakaoProfile));
                    }
                }
            }
        });
    }

    /**
     * Contract used by requestMyProfile, where profile is null whenever the back end delivered no
     * profile.
     */
    public interface RequestMyProfileListener {
        void onReceived(Result result, KakaoProfile profile);
    }

    /**
     * Receives two lists with every entry already converted to this package's KakaoProfile.
     */
    public interface RequestFriendsListener {
        void onReceived(Result result, List<KakaoProfile> appBuddyList, List<KakaoProfile> buddyList);
    }

    /**
     * Fetches both friend lists and converts every entry with the copying constructor, keeping
     * order. A null list from the back end becomes an empty ArrayList, so the listener never sees
     * null lists; for example an appBuddyList of 3 profiles and a null buddyList arrive with sizes
     * 3 and 0.
     */
    public static void requestFriends(RequestFriendsListener listener) {
        final RequestFriendsListener fListener = listener;
        com.zalvovan.Kakao.requestFriends(new com.zalvovan.Kakao.RequestFriendsListener() {
            @Override
            public void onReceived(com.zalvovan.Result result, List<com.zalvovan.Kakao.KakaoProfile> appBuddyList, List<com.zalvovan.Kakao.KakaoProfile> buddyList) {

                // All conversion is skipped when there is no listener, since nothing would receive
                // the lists.
                if (fListener != null) {
                    List<KakaoProfile> kakaoAppBuddyList = new ArrayList<KakaoProfile>();
                    if (appBuddyList != null) {
                        for (com.zalvovan.Kakao.KakaoProfile kakaoProfile : appBuddyList) {
                            KakaoProfile profile = new KakaoProfile(kakaoProfile);
                            kakaoAppBuddyList.add(profile);
                        }
                    }
                    List<KakaoProfile> kakaoBuddyList = new ArrayList<KakaoProfile>();
                    if (buddyList != null) {
                        for (com.zalvovan.Kakao.KakaoProfile kakaoProfile : buddyList) {
                            KakaoProfile profile = new KakaoProfile(kakaoProfile);
                            kakaoBuddyList.add(profile);
                        }
                    }
                    // New list objects are handed over, so a listener changing them does not touch
                    // the back end's lists.
                    fListener.onReceived(new Result(result), kakaoAppBuddyList, kakaoBuddyList);
                }
            }
        });
    }

    /**
     * The adapters in both sendMessage overloads forward onSend to this type with the Result
     * rewrapped.
     */
    public interface SendMessageListener extends ResponseListener {
        void onSend(Result result);
    }

    /**
     * Sends a template message to receiver through com.zalvovan.Kakao.sendMessage, chosen by
     * reflection. receiver must be non-null because its kakao ID is read before any check. Only
     * the kakao ID is copied into a new back-end profile, plus the FriendInfo when Ver2 is
     * present. With Ver1 present the five-argument overload that includes executeUrl is called;
     * otherwise, with Ver2, the four-argument overload without executeUrl. With neither class
     * present nothing is sent and the listener is never called.
     */
    public static void sendMessage(KakaoProfile receiver, String templateID, String executeUrl, Map<String, String> tags, SendMessageListener listener) {
        final SendMessageListener fListener = listener;
        com.zalvovan.Kakao.SendMessageListener sendMessageListener = new com.zalvovan.Kakao.SendMessageListener() {
            @Override
            public void onSend(com.zalvovan.Result result) {
                if (fListener != null) {
                    fListener.onSend(new Result(result));
                }
            }
        };

        // A fresh back-end profile is built because the back-end method takes
        // com.zalvovan.Kakao.KakaoProfile, not this package's type.
        com.zalvovan.Kakao.KakaoProfile kakaoProfile = new com.zalvovan.Kakao.KakaoProfile();
        kakaoProfile.setKakaoID(receiver.getKakaoID());

        // setFriendInfo is looked up by reflection and called only under Ver2; the FriendInfo read
        // from receiver is null unless receiver was built from a FriendInfo or copied under Ver2.
        if (Utils.containsClass("com.zalvovan.kakao.KakaoImplVer2")) {
            try {
                Method method = kakaoProfile.getClass().getMethod("setFriendInfo", FriendInfo.class);
                method.invoke(kakaoProfile, receiver.getFriendInfo());
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        // Ver1 is tested first, so when both classes are present the Ver1 overload is called even
        // though the FriendInfo was set above.
        if (Utils.containsClass("com.zalvovan.kakao.KakaoImplVer1")) {
            try {
                Class<?> clazz = Class.forName("com.zalvovan.Kakao");
                // getDeclaredMethod needs the exact parameter list, so a back end without this
                // overload raises NoSuchMethodException, which is only printed, and no send
                // happens.
                Method method = clazz.getDeclaredMethod("sendMessage", com.zalvovan.Kakao.KakaoProfile.class, String.class, String.class, Map.class, com.zalvovan.Kakao.SendMessageListener.class);
                method.invoke(null, kakaoProfile, templateID, executeUrl, tags, sendMessageListener);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        else if (Utils.containsClass("com.zalvovan.kakao.KakaoImplVer2")) {
            // The Ver2 overload has no executeUrl parameter, so executeUrl is dropped on this
            // path.
            try {
                Class<?> clazz = Class.forName("com.zalvovan.Kakao");
                Method method = clazz.getDeclaredMethod("sendMessage", com.zalvovan.Kakao.KakaoProfile.class, String.class, Map.class, com.zalvovan.Kakao.SendMessageListener.class);
                method.invoke(null, kakaoProfile, templateID, tags, sendMessageListener);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same flow as the other sendMessage with an image Bitmap passed along: Ver1 receives
     * executeUrl and Ver2 does not, and receiver must be non-null. The arguments in each invoke
     * must follow the order of the Class list given to getDeclaredMethod, or invoke throws
     * IllegalArgumentException, which the catch blocks here do not cover.
     */
    public static void sendMessage(KakaoProfile receiver, String templateID, Bitmap image, String executeUrl, Map<String, String> tags, SendMessageListener listener) {
        final SendMessageListener fListener = listener;
        com.zalvovan.Kakao.SendMessageListener sendMessageListener = new com.zalvovan.Kakao.SendMessageListener() {
            @Override
            public void onSend(com.zalvovan.Result result) {
                if (fListener != null) {
                    fListener.onSend(new Result(result));
                }
            }
        };

        com.zalvovan.Kakao.KakaoProfile kakaoProfile = new com.zalvovan.Kakao.KakaoProfile();
        kakaoProfile.setKakaoID(receiver.getKakaoID());

        if (Utils.containsClass("com.zalvovan.kakao.KakaoImplVer2")) {
            try {
                Method method = kakaoProfile.getClass().getMethod("setFriendInfo", FriendInfo.class);
                method.invoke(kakaoProfile, receiver.getFriendInfo());
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        // As above, Ver1 takes priority when both implementation classes are present.
        if (Utils.containsClass("com.zalvovan.kakao.KakaoImplVer1")) {
            try {
                Class<?> clazz = Class.forName("com.zalvovan.Kakao");
                Method method = clazz.getDeclaredMethod("sendMessage", com.zalvovan.Kakao.KakaoProfile.class, String.class, Bitmap.class, String.class, Map.class, com.zalvovan.Kakao.SendMessageListener.class);
                method.invoke(null, kakaoProfile, templateID, image, executeUrl, tags, sendMessageListener);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        else if (Utils.containsClass("com.zalvovan.kakao.KakaoImplVer2")) {
            try {
                Class<?> clazz = Class.forName("com.zalvovan.Kakao");
                Method method = clazz.getDeclaredMethod("sendMessage", com.zalvovan.Kakao.KakaoProfile.class, String.class, Bitmap.class, Map.class, com.zalvovan.Kakao.SendMessageListener.class);
                method.invoke(null, kakaoProfile, templateID, image, tags, sendMessageListener);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Both postStory overloads also call onPost directly to report an unsupported setup.
     */
    public interface PostStoryListener extends ResponseListener {
        void onPost(Result result);
    }

    /**
     * Posts an image story only when Ver1 is present. In every other setup the listener is told at
     * once, on the calling thread, with a Result built from code 0x30003 and the text Not
     * Supported API. When Ver1 is present but the reflective call fails, the error is printed and
     * no callback follows.
     */
    public static void postStory(Bitmap image, String message, String executeUrl, PostStoryListener listener) {
        final PostStoryListener fListener = listener;
        com.zalvovan.Kakao.PostStoryListener postStoryListener = new com.zalvovan.Kakao.PostStoryListener() {
            @Override
            public void onPost(com.zalvovan.Result result) {
                if (fListener != null) {
                    fListener.onPost(new Result(result));
                }
            }
        };

        if (Utils.containsClass("com.zalvovan.kakao.KakaoImplVer1")) {
            try {
                Class<?> clazz = Class.forName("com.zalvovan.Kakao");
                Method method = clazz.getDeclaredMethod("postStory", Bitmap.class, String.class, String.class, com.zalvovan.Kakao.PostStoryListener.class);
                method.invoke(null, image, message, executeUrl, postStoryListener);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        else {
            // listener is the same object as fListener, so a null listener makes the unsupported
            // case silent.
            if (listener != null) {
                listener.onPost(new Result(0x30003, "Not Supported API"));
            }
        }
    }

    /**
     * Posts a template story only when Ver2 is present, the counterpart of the image overload that
     * needs Ver1; when both classes are present each overload reaches its own back end. Otherwise
     * the listener gets the same not-supported Result immediately.
     */
    public static void postStory(String templateID, String content, PostStoryListener listener) {
        final PostStoryListener fListener = listener;
        com.zalvovan.Kakao.PostStoryListener postStoryListener = new com.zalvovan.Kakao.PostStoryListener() {
            @Override
            public void onPost(com.zalvovan.Result result) {
                if (fListener != null) {
                    fListener.onPost(new Result(result));
                }
            }
        };

        if (Utils.containsClass("com.zalvovan.kakao.KakaoImplVer2")) {
            try {
                Class<?> clazz = Class.forName("com.zalvovan.Kakao");
                Method method = clazz.getDeclaredMethod("postStory", String.class, String.class, com.zalvovan.Kakao.PostStoryListener.class);
                method.invoke(null, templateID, content, postStoryListener);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        else {
            if (listener != null) {
                listener.onPost(new Result(0x30003, "Not Supported API"));
            }
        }
    }

    public static String getExecuteUrl() {
        String methodName = "String Kakao.getExecuteUrl()";
        com.zalvovan.Log.APICalled(methodName, null);

        String executeUrl = null;

        String resultValue = "executeUrl : " + executeUrl;
        Log.d(TAG, resultValue);
        com.zalvovan.Log.APIReturn(methodName, resultValue);
        return executeUrl;
    }

    /**
     * Profile of one user in this package's terms. Fields the chosen constructor does not set stay
     * null, except messageBlocked and supportedDevice, which start as false and true.
     */
    public static class KakaoProfile {

        private boolean messageBlocked = false; // 메시지 수신 거부를 한 유저인지 표시한다.
        private boolean supportedDevice = true; // 통신 가능한 기기 사용자인지 표시한다.

        /**
         * Set only when the profile came from that SDK object or was copied under Ver2;
         * sendMessage reads friendInfo to forward it to the back end.
         */
        private FriendInfo friendInfo;
        private UserProfile userProfile;
        /**
         * Filled only by the copying constructor or by setPlayerID, never from SDK objects or
         * JSON.
         */
        private String playerID;
        private String kakaoID;
        private String kakaoGameID;
        private String nickname;
        private String profileImageURL;
        private String hashedUserKey;

        public KakaoProfile() {
        }

        /**
         * Maps SDK friend fields one to one, and friendInfo must be non-null or the first getter
         * call throws NullPointerException. messageBlocked is the inverse of isAllowedMsg, so a
         * friend who allows messages gets false, and supportedDevice keeps its default true.
         */
        public KakaoProfile(FriendInfo friendInfo) {
            Log.v(TAG, "friendInfo = " + friendInfo);
            this.friendInfo = friendInfo;
            this.kakaoID = String.valueOf(friendInfo.getServiceUserId());
            this.kakaoGameID = String.valueOf(friendInfo.getId());
            this.nickname = friendInfo.getProfileNickname();
            this.profileImageURL = friendInfo.getProfileThumbnailImage();
            this.hashedUserKey = friendInfo.getUUID();
            this.messageBlocked = !friendInfo.isAllowedMsg();
        }

        /**
         * Like the FriendInfo constructor, but messageBlocked keeps its default false and the
         * nickname and image path come from the user-profile getters.
         */
        public KakaoProfile(UserProfile userProfile) {
            Log.v(TAG, "userProfile = " + userProfile);
            this.userProfile = userProfile;
            this.kakaoID = String.valueOf(userProfile.getServiceUserId());
            this.kakaoGameID = String.valueOf(userProfile.getId());
            this.nickname = userProfile.getNickname();
            this.profileImageURL = userProfile.getProfileImagePath();
            this.hashedUserKey = userProfile.getUUID();
        }

        /**
         * Copies a back-end profile, which must be non-null. Common fields come through ordinary
         * getters; kakaoGameID, friendInfo and userProfile are read only under Ver2 and
         * supportedDevice only under Ver1, all by reflection, so with neither class present
         * kakaoGameID stays null and supportedDevice true.
         */
        public KakaoProfile(com.zalvovan.Kakao.KakaoProfile kakaoProfile) {
            this.playerID = kakaoProfile.getPlayerID();
            this.kakaoID = kakaoProfile.getKakaoID();
            this.nickname = kakaoProfile.getNickname();
            this.profileImageURL = kakaoProfile.getProfileImageURL();
            this.hashedUserKey = kakaoProfile.getHashedUserKey();
            this.messageBlocked = kakaoProfile.getMessageBlocked();

            if (Utils.containsClass("com.zalvovan.kakao.KakaoImplVer1")) {
                try {
                    // A null argument array means invoke is called with no arguments; the
                    // instanceof check keeps the default true when the getter returns anything
                    // other than a Boolean.
                    Object object = kakaoProfile.getClass().getMethod("getSupportedDevice").invoke(kakaoProfile, null);
                    if (object != null && object instanceof Boolean) {
                        this.supportedDevice = (Boolean) object;
                    }
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
            else if (Utils.containsClass("com.zalvovan.kakao.KakaoImplVer2")) {
                // The three getters are looked up in turn inside one try, so if one lookup throws,
                // the fields after it keep their defaults while those before keep the copied
                // values.
                try {
                    Object friendInfoObject = kakaoProfile.getClass().getMethod("getFriendInfo").invoke(kakaoProfile, null);
                    if (friendInfoObject != null && friendInfoObject instanceof FriendInfo) {
                        this.friendInfo = (FriendInfo) friendInfoObject;
                    }
                    Object userProfileObject = kakaoProfile.getClass().getMethod("getUserProfile").invoke(kakaoProfile, null);
                    if (userProfileObject != null && userProfileObject instanceof UserProfile) {
                        this.userProfile = (UserProfile) userProfileObject;
                    }
                    Object kakaoGameIDObject = kakaoProfile.getClass().getMethod("getKakaoGameID").invoke(kakaoProfile, null);
                    if (kakaoGameIDObject != null && kakaoGameIDObject instanceof String) {
                        this.kakaoGameID = (String) kakaoGameIDObject;
                    }
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Reads a profile from JSON with defaults for missing keys: a missing user_id gives
         * kakaoID "0" because optLong returns 0, missing strings give the empty string, and
         * messageBlocked and supportedDevice default to false and true, matching the field
         * initializers. For example {"user_id":42,"nickname":"a"} yields kakaoID "42", nickname
         * "a" and profileImageURL "". kakaoGameID, playerID and the SDK objects stay null.
         */
        public KakaoProfile(JSONObject json) {
            Log.v(TAG, "json = " + json);
            this.kakaoID = Long.toString(json.optLong("user_id"));
            this.nickname = json.optString("nickname");
            this.profileImageURL = json.optString("profile_image_url");
            this.hashedUserKey = json.optString("hashed_talk_user_id");
            this.messageBlocked = json.optBoolean("message_blocked", false);
            this.supportedDevice = json.optBoolean("supported_device", true);
        }

        public UserProfile getUserProfile() {
            return userProfile;
        }

        public FriendInfo getFriendInfo() {
            return friendInfo;
        }

        public void setPlayerID(String playerID) {
            this.playerID = playerID;
        }

        public String getPlayerID() {
            return playerID;
        }

        public String getKakaoGameID() {
            return kakaoGameID;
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
            return this.messageBlocked;
        }

        public boolean getSupportedDevice() {
            return this.supportedDevice;
        }

        /**
         * One-line summary for logging; kakaoGameID and the SDK objects are left out, and kakaoID
         * is labelled kakaoUserID.
         */
        @Override
        public String toString() {
            StringBuffer buffer = new StringBuffer();

            buffer.append("KakaoProfile{");
            buffer.append("playerID=");
            buffer.append(playerID);
            buffer.append(",");
            buffer.append("kakaoUserID=");
            buffer.append(kakaoID);
            buffer.append(",");
            buffer.append("nickname=");
            buffer.append(nickname);
            buffer.append(",");
            buffer.append("profileImageUrl=");
            buffer.append(profileImageURL);
            buffer.append(",");
            buffer.append("hashedUserKey=");
            buffer.append(hashedUserKey);
            buffer.append(",");
            buffer.append("messageBlocked=");
            buffer.append(messageBlocked ? "true" : "false");
            buffer.append(",");
            buffer.append("supportedDevice=");
            buffer.append(supportedDevice ? "true" : "false");
            buffer.append("}");

            return buffer.toString();
        }
    }

    /**
     * Returns the SDK Kakao instance only under Ver1, by reflectively calling the static getKakao
     * of com.zalvovan.Kakao. In every other case, including a failed call or a result of another
     * type, it returns null, so callers must check for null.
     */
    public static com.kakao.api.Kakao getKakao() {
        com.kakao.api.Kakao kakao = null;

        if (Utils.containsClass("com.zalvovan.kakao.KakaoImplVer1")) {
            try {
                Class<?> clazz = Class.forName("com.zalvovan.Kakao");
                // getMethod finds public methods only, inherited ones included, unlike the
                // getDeclaredMethod lookups used elsewhere.
                Object object = clazz.getMethod("getKakao").invoke(null, null);
                if (object != null && object instanceof com.kakao.api.Kakao) {
                    kakao = (com.kakao.api.Kakao) object;
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return kakao;
    }

    /**
     * Direct pass-through with no conversion and no back-end check.
     */
    public static String getAccessToken() {
        return com.zalvovan.Kakao.getAccessToken();
    }

    public interface UnregisterListener extends ResponseListener {
        void onUnregister(Result result);
    }

    /**
     * Forwards the unregister request and rewraps its Result; the call is made directly, without a
     * check for an implementation class.
     */
    public static void unregister(UnregisterListener listener) {
        final UnregisterListener fListener = listener;
        com.zalvovan.Kakao.unregister(new com.zalvovan.Kakao.UnregisterListener() {
            @Override
            public void onUnregister(com.zalvovan.Result result) {
                if (fListener != null) {
                    fListener.onUnregister(new Result(result));
                }
            }
        });
    }

    /**
     * Describes one invitation event, filled from JSON or through the setters.
     */
    public static class InvitationEvent {

        private String endsAt;
        private String eventID;
        private String receiverReward;
        private String senderReward;
        private String startsAt;

        private int maxSenderRewardCount;

        public InvitationEvent() {
        }

        /**
         * json must be non-null, since json.toString() runs first. Missing string keys give the
         * empty string and a missing max_sender_rewards_count gives 0.
         */
        public InvitationEvent(JSONObject json) {
            Log.v(TAG, "json = " + json.toString());
            this.eventID = json.optString("id");
            this.maxSenderRewardCount = json.optInt("max_sender_rewards_count", 0);
            this.startsAt = json.optString("starts_at");
            this.endsAt = json.optString("ends_at");
            this.senderReward = json.optString("sender_reward");
            this.receiverReward = json.optString("receiver_reward");
        }

        public void setEventID(String eventID) {
            this.eventID = eventID;
        }

        public String getEventID() {
            return eventID;
        }

        public void setMaxSenderRewardCount(int count) {
            this.maxSenderRewardCount = count;
        }

        public int getMaxSenderRewardCount() {
            return maxSenderRewardCount;
        }

        public void setStartsAt(String startsAt) {
            this.startsAt = startsAt;
        }

        public String getStartsAt() {
            return this.startsAt;
        }

        public void setEndsAt(String endsAt) {
            this.endsAt = endsAt;
        }

        public String getEndsAt() {
            return this.endsAt;
        }

        public void setSenderReward(String senderReward) {
            this.senderReward = senderReward;
        }

        public String getSenderReward() {
            return this.senderReward;
        }

        public void setReceiverReward(String receiverReward) {
            this.receiverReward = receiverReward;
        }

        public String getReceiverReward() {
            return this.receiverReward;
        }

        @Override
        public String toString() {
            StringBuffer buffer = new StringBuffer();

            buffer.append("KakaoProfile{");
            buffer.append("eventID=");
            buffer.append(eventID);
            buffer.append(",");
            buffer.append("maxSenderRewardCount=");
            buffer.append(maxSenderRewardCount);
            buffer.append(",");
            buffer.append("startsAt=");
            buffer.append(startsAt);
            buffer.append(",");
            buffer.append("endsAt=");
            buffer.append(endsAt);
            buffer.append(",");
            buffer.append("senderReward=");
            buffer.append(senderReward);
            buffer.append(",");
            buffer.append("receiverReward=");
            buffer.append(receiverReward);
            buffer.append("}");

            return buffer.toString();
        }
    }

    /**
     * Holds the invitation URL and the receiver count on the sender side.
     */
    public static class InvitationSender {

        private int totalReceiversCount;

        private String invitationURL;

        public InvitationSender() {
        }

        /**
         * json must be non-null; a missing total_receivers_count becomes 0 and a missing
         * invitation_url the empty string.
         */
        public InvitationSender(JSONObject json) {
            Log.v(TAG, "json = " + json.toString());
            this.invitationURL = json.optString("invitation_url");
            this.totalReceiversCount = json.optInt("total_receivers_count", 0);
        }

        public void setInvitationURL(String invitationURL) {
            this.invitationURL = invitationURL;
        }

        public String getInvitationURL() {
            return invitationURL;
        }

        public void setTotalReceiversCount(int count) {
            this.totalReceiversCount = count;
        }

        public int getTotalReceiversCount() {
            return totalReceiversCount;
        }

        @Override
        public String toString() {
            StringBuffer buffer = new StringBuffer();

            buffer.append("KakaoProfile{");
            buffer.append("invitationURL=");
            buffer.append(invitationURL);
            buffer.append(",");
            buffer.append("totalReceiversCount=");
            buffer.append(totalReceiversCount);
            buffer.append("}");

            return buffer.toString();
        }
    }

    /**
     * The user who sent an invitation, together with details of the event nested in the JSON.
     */
    public static class Inviter {

        private int totalReceiversCount;

        private String receiverReward;
        private String invitationURL;
        private String eventID;
        private String kakaoID;
        private String nickname;
        private String profileImageURL;

        public Inviter() {
        }

        public Inviter(JSONObject json) {
            Log.d(TAG, "json = " + json.toString());
            // optJSONObject returns null when invitation_event is absent or is not an object, so
            // the nested event is optional.
            JSONObject event = json.optJSONObject("invitation_event");

            // Without the nested event, eventID and receiverReward stay null rather than the empty
            // strings that the other missing keys produce.
            if (event != null) {
                this.eventID = event.optString("id");
                this.receiverReward = event.optString("receiver_reward");
            }
            this.invitationURL = json.optString("invitation_url");
            // A missing user_id yields "0"; for example user_id 1001 gives "1001".
            this.kakaoID = Long.toString(json.optLong("user_id"));
            this.nickname = json.optString("nickname");
            this.profileImageURL = json.optString("profile_image_url");
            this.totalReceiversCount = json.optInt("total_receivers_count", 0);
        }

        public void setEventID(String eventID) {
            this.eventID = eventID;
        }

        public String getEventID() {
            return eventID;
        }

        public void setReceiverReward(String receiverReward) {
            this.receiverReward = receiverReward;
        }

        public String getReceiverReward() {
            return receiverReward;
        }

        public void setInvitationURL(String invitationURL) {
            this.invitationURL = invitationURL;
        }

        public String getInvitationURL() {
            return invitationURL;
        }

        public void setKakaoID(String kakaoID) {
            this.kakaoID = kakaoID;
        }

        public String getKakaoID() {
            return kakaoID;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getNickname() {
            return nickname;
        }

        public void setProfileImageURL(String profileImageURL) {
            this.profileImageURL = profileImageURL;
        }

        public String getProfileImageURL() {
            return profileImageURL;
        }

        public void setTotalReceiversCount(int count) {
            this.totalReceiversCount = count;
        }

        public int getTotalReceiversCount() {
            return totalReceiversCount;
        }

        @Override
        public String toString() {
            StringBuffer buffer = new StringBuffer();

            buffer.append("KakaoProfile{");
            buffer.append("kakaoUserID=");
            buffer.append(kakaoID);
            buffer.append(",");
            buffer.append("nickname=");
            buffer.append(nickname);
            buffer.append(",");
            buffer.append("profileImageUrl=");
            buffer.append(profileImageURL);
            buffer.append(",");
            buffer.append("eventID=");
            buffer.append(eventID);
            buffer.append(",");
            buffer.append("receiverReward=");
            buffer.append(receiverReward);
            buffer.append(",");
            buffer.append("invitationURL=");
            buffer.append(invitationURL);
            buffer.append(",");
            buffer.append("totalReceiversCount=");
            buffer.append(totalReceiversCount);
            buffer.append("}");

            return buffer.toString();
        }
    }

    /**
     * A user who accepted an invitation, with the reward states for both sides.
     */
    public static class Invitee {

        private String createAt;
        private String kakaoID;
        private String nickname;
        private String profileImageURL;
        private String receiverRewardState;
        private String senderReward;
        private String senderRewardState;

        public Invitee() {
        }

        /**
         * Each missing string key becomes the empty string, a missing user_id gives kakaoID "0",
         * and json must be non-null.
         */
        public Invitee(JSONObject json) {
            Log.d(TAG, "json = " + json.toString());
            this.kakaoID = Long.toString(json.optLong("user_id"));
            this.nickname = json.optString("nickname");
            this.profileImageURL = json.optString("profile_image_url");
            this.senderRewardState = json.optString("sender_reward_state");
            this.receiverRewardState = json.optString("receiver_reward_state");
            this.senderReward = json.optString("sender_reward");
            this.createAt = json.optString("created_at");
        }

        public void setKakaoID(String kakaoID) {
            this.kakaoID = kakaoID;
        }

        public String getKakaoID() {
            return kakaoID;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getNickname() {
            return nickname;
        }

        public void setProfileImageURL(String profileImageURL) {
            this.profileImageURL = profileImageURL;
        }

        public String getProfileImageURL() {
            return profileImageURL;
        }

        public void setSenderRewardState(String senderRewardState) {
            this.senderRewardState = senderRewardState;
        }

        public String getSenderRewardState() {
            return senderRewardState;
        }

        public void setReceiverRewardState(String receiverRewardState) {
            this.receiverRewardState = receiverRewardState;
        }

        public String getReceiverRewardState() {
            return receiverRewardState;
        }

        public void setSenderReward(String senderReward) {
            this.senderReward = senderReward;
        }

        public String getSenderReward() {
            return senderReward;
        }

        public void setCreateAt(String createAt) {
            this.createAt = createAt;
        }

        public String getCreateAt() {
            return createAt;
        }

        @Override
        public String toString() {
            StringBuffer buffer = new StringBuffer();

            buffer.append("KakaoProfile{");
            buffer.append("kakaoUserID=");
            buffer.append(kakaoID);
            buffer.append(",");
            buffer.append("nickname=");
            buffer.append(nickname);
            buffer.append(",");
            buffer.append("profileImageURL=");
            buffer.append(profileImageURL);
            buffer.append(",");
            buffer.append("senderRewardState=");
            buffer.append(senderRewardState);
            buffer.append(",");
            buffer.append("receiverRewardState=");
            buffer.append(receiverRewardState);
            buffer.append(",");
            buffer.append("senderReward=");
            buffer.append(senderReward);
            buffer.append(",");
            buffer.append("createAt=");
            buffer.append(createAt);
            buffer.append("}");

            return buffer.toString();
        }
    }

    /**
     * Callback contract for an inviter request: a Result together with the Inviter.
     */
    public interface RequestInviterListener extends ResponseListener {
        void onReceived(Result result, Inviter inviter);
    }

    /**
     * Callback contract delivering a Result and a list of Invitee entries.
     */
    public interface RequestAcceptedInviteesListener extends ResponseListener {
        void onReceived(Result result, List<Invitee> invitees);
    }

    /**
     * Callback contract delivering a Result, the sender's InvitationSender data and the list of
     * InvitationEvent entries in one call.
     */
    public interface RequestInvitationEventListListener extends ResponseListener {
        void onReceived(Result result, InvitationSender sender, List<InvitationEvent> events);
    }
}
