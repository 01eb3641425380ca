package com.zalvovan;

import android.app.Activity;
import android.text.TextUtils;

import com.zalvovan.core.ActivityManager;
import com.zalvovan.naver.NaverImpl;
import com.zalvovan.naver.XMLParser;

/**
 * Interface class for Naver login.
 */
public class Naver {
    private static final String TAG = Naver.class.getName();

    public static final String CHANNEL_NAME = "Naver";

    /**
     * The profile information of player who finished Naver login.
     */
    public static class NaverProfile {
        private String playerID;
        private String naverID;
        private String encryptID;
        private String email;
        private String nickname;
        private String profileImageURL;
        private Gender gender = Gender.OTHER;
        private String resultCode;

        public NaverProfile() {
        }

        /**
         * Fills the fields from a profile response body. An empty or null body, or one that fails
         * to parse, leaves every field null and gender as OTHER rather than throwing.
         */
        public NaverProfile(String xmlString) {
            if (TextUtils.isEmpty(xmlString)) {
                Log.e(TAG, "xmlString is null or empty");
            } else {
                XMLParser parser = new XMLParser();
                XMLParser.Element docEle;

                try {
                    docEle = parser.parse(xmlString);
                } catch (Exception e) {
                    // A parse failure ends construction early. Callers get a profile with all
                    // string fields null and must check for that themselves.
                    e.printStackTrace();
                    return;
                }

                // Each tag is looked up by name in the parsed tree. A tag missing from the
                // response leaves its field null.
                resultCode = getTagValue(docEle, "resultcode");
                encryptID = getTagValue(docEle, "enc_id");
                naverID = getTagValue(docEle, "id");
                email = getTagValue(docEle, "email");
                nickname = getTagValue(docEle, "nickname");
                profileImageURL = getTagValue(docEle, "profile_image");
                // Maps the response's gender value onto the enum. A value that matches neither
                // male form nor female form becomes OTHER.
                String genderValue = getTagValue(docEle, "gender");
                if (genderValue != null) {
                    gender = Naver.Gender.getGender(genderValue);
                }
            }
        }

        private static String getTagValue(XMLParser.Element docEle, String tag) {
            XMLParser.Element element = docEle.search(tag);
            return element == null ? null : element.getValue();
        }

        /**
         * Get Naver result code.
         * @return the result code.
         */
        public String getResultCode() {
            return resultCode;
        }

        /**
         * Set the playerID corresponding to Naver ID. </br>
         * The application does not have to call this function.
         * @param playerID the playerID to set.
         */
        public void setPlayerID(String playerID) {
            this.playerID = playerID;
        }

        /**
         * Get the playerID registered to the Zalvovan.
         * @return the playerID.
         */
        public String getPlayerID() {
            return playerID;
        }

        /**
         * Set the Naver ID.
         * @param id the Naver ID to set.
         */
        public void setNaverID(String id) {
            naverID = id;
        }

        /**
         * Get the Naver ID.
         * @return the Naver ID.
         */
        public String getNaverID() {
            return naverID;
        }

        /**
         * Set the encryptID. </br>
         * The application does not have to call this function.
         * @param encryptID the encryptID to set.
         */
        public void setEncrytID(String encryptID) {
            this.encryptID = encryptID;
        }

        /**
         * Get the encryptID of Naver player.
         * @return the encryptID.
         */
        public String getEncryptID() {
            return encryptID;
        }

        /**
         * Set the email.  </br>
         * The application does not have to call this function.
         * @param email the email to set.
         */
        public void setEmail(String email) {
            this.email = email;
        }

        /**
         * Get the email of Naver player.
         * @return the email.
         */
        public String getEmail() {
            return email;
        }

        /**
         * Get the nickname of player.
         * @return the nickname.
         */
        public String getNickname() {
            return nickname;
        }

        /**
         * Get the URL of profile image of Naver player.
         * @return the URL string of profile image.
         */
        public String getProfileImageURL() {
            return profileImageURL;
        }

        /**
         * Get the gender.
         * @return the gender.
         */
        public Naver.Gender getGender() {
            return gender;
        }

        /**
         * Get formatted string of NaverProfile.
         * @return formatted string of NaverProfile.
         */
        @Override
        public String toString() {
            // Gender is never null (it defaults to OTHER), so getName() is safe to call here even
            // for an unparsed profile.
            StringBuffer naverProfileStr = new StringBuffer();
            naverProfileStr.append("NaverProfile{").append("playerID=").append(playerID)
                    .append(",naverID=").append(naverID)
                    .append(",encryptID=").append(encryptID)
                    .append(",email=").append(email)
                    .append(",nickname=").append(nickname)
                    .append(",profileImageURL=").append(profileImageURL)
                    .append(",gender=").append(gender.getName())
                    .append("}");
            return naverProfileStr.toString();
        }
    }

    /**
     * Gender type.
     */
    public enum Gender {
        MALE(0, "Male", "M"),
        FEMALE(1, "Female", "F"),
        OTHER(2, "Other", "");

        private int value;
        private String name;
        private String code;

        Gender(int value, String name, String code) {
            this.value = value;
            this.name = name;
            this.code = code;
        }

        /**
         * Get the gender type from given argument.
         * @param genderString the gender string to compare with.
         * @return the gender type.
         */
        public static Gender getGender(String genderString) {
            if (genderString.equalsIgnoreCase(MALE.getCode())) {
                return MALE;
            }

            if (genderString.equalsIgnoreCase(MALE.getName())) {
                return MALE;
            }

            if (genderString.equalsIgnoreCase(FEMALE.getCode())) {
                return FEMALE;
            }

            if (genderString.equalsIgnoreCase(FEMALE.getName())) {
                return FEMALE;
            }

            return OTHER;
        }

        public int getValue() {
            return value;
        }

        public String getName() {
            return name;
        }

        public String getCode() {
            return code;
        }
    }

    /**
     * Interface for {@link #requestMyProfile(RequestMyProfileListener)}.
     */
    public interface RequestMyProfileListener {
        /**
         * Callback interface to process result of {@link #requestMyProfile(RequestMyProfileListener)}.
         *
         * @param result result of {@link #requestMyProfile(RequestMyProfileListener)}.
         * @param naverProfile {@link com.zalvovan.Naver.NaverProfile} instance corresponding to the player's profile.
         */
        public void onReceived(Result result, NaverProfile naverProfile);
    }

    /**
     * Request the detailed profile of the player who finished Naver login.
     * The listener is called on the UI thread.
     * @param listener {@link com.zalvovan.Naver.RequestMyProfileListener} instance for callback.
     */
    public static void requestMyProfile(final RequestMyProfileListener listener) {
        String prmStr = "Parameters\nlistener : " + listener;
        Log.APICalled("void Naver.requestMyProfile()", prmStr);
        Log.d(TAG, prmStr);

        final Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");
            Result result = new Result(196610, "Activity is null");
            // The profile logged here and the one handed to the listener are separate empty
            // instances with the same content.
            NaverProfile naverProfile = new NaverProfile();
            String logStr = result + "\nprofile: " + naverProfile;
            Log.d(TAG,  "requestMyProfile_callback " + logStr);
            Log.APICallback("void Naver.requestMyProfile()", logStr);
            if (null != listener) {
                listener.onReceived(result, new NaverProfile());
            }
            return;
        }

        // Wraps the caller's listener so the result is logged before it is delivered, whichever
        // thread NaverImpl calls back on.
        RequestMyProfileListener l = new RequestMyProfileListener() {
            @Override
            public void onReceived(final Result result, final NaverProfile profile) {
                String logStr = result + "\nprofile: " + profile;
                Log.d(TAG,  "requestMyProfile_callback " + logStr);
                Log.APICallback("void Naver.requestMyProfile()", logStr);
                if (null != listener) {
                    // The activity was captured when the request started. If that activity has
                    // been replaced by the time the result arrives, the callback still runs
                    // through the old one.
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            listener.onReceived(result, profile);
                        }
                    });
                }
            }
        };

        NaverImpl.getInstance().requestMyProfile(l);
    }
}
