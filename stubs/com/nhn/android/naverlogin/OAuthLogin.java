/*
 * Stand-in for the Naver login SDK (a sign-in service, not rebuilt here): the members that the
 * project calls. It answers as the Naver app of this device would: the login screen signs in the
 * Naver user of this device (user) at once and issues an access and a refresh token, kept in the
 * app's preferences; with no user there, the screen is closed unsigned (CLIENT_USER_CANCEL).
 * requestApi answers that user's profile for the access token it issued until it expires, result
 * code 024 for any other token.
 */
package com.nhn.android.naverlogin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.nhn.android.naverlogin.data.OAuthErrorCode;

import java.util.UUID;

public class OAuthLogin {
    /** The Naver user ID signed in on this device, or null when there is none. */
    public static String user = "N" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);

    private static final String PREFERENCES = "NaverLogin.StandIn";
    private static OAuthLogin instance;

    private String clientId;
    private OAuthErrorCode lastErrorCode = OAuthErrorCode.NONE;

    public static synchronized OAuthLogin getInstance() {
        if (instance == null)
            instance = new OAuthLogin();
        return instance;
    }

    public void setMarketLinkWorking(boolean working) {
    }

    public void init(Context context, String clientId, String clientSecret, String clientName) {
        this.clientId = clientId;
    }

    /** Shows the login screen; the handler runs on the main thread once it closes. */
    public void startOauthLoginActivity(Activity activity, final OAuthLoginHandler handler) {
        final boolean success = clientId != null && user != null;
        lastErrorCode = clientId == null ? OAuthErrorCode.CLIENT_ERROR_NOT_INITIALIZED
                : user == null ? OAuthErrorCode.CLIENT_USER_CANCEL : OAuthErrorCode.NONE;
        if (success) {
            preferences(activity).edit().putString("user", user).putString("refreshToken", UUID.randomUUID().toString()).commit();
            issueAccessToken(activity);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.run(success);
            }
        });
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private String issueAccessToken(Context context) {
        String token = UUID.randomUUID().toString();
        preferences(context).edit().putString("accessToken", token)
                .putLong("expiresAt", System.currentTimeMillis() / 1000 + 3600).commit();
        return token;
    }

    public String getAccessToken(Context context) {
        return preferences(context).getString("accessToken", null);
    }

    public String getRefreshToken(Context context) {
        return preferences(context).getString("refreshToken", null);
    }

    public long getExpiresAt(Context context) {
        return preferences(context).getLong("expiresAt", 0);
    }

    public OAuthErrorCode getLastErrorCode(Context context) {
        return lastErrorCode;
    }

    public void logout(Context context) {
        preferences(context).edit().clear().commit();
    }

    /** A new access token for the signed-in user (blocking), or null. */
    public String refreshAccessToken(Context context) {
        String signedIn = preferences(context).getString("user", null);
        return getRefreshToken(context) != null && signedIn != null && signedIn.equals(user) ? issueAccessToken(context) : null;
    }

    /** Calls the Naver API at url with the token (blocking): here, the user's profile. */
    public String requestApi(Context context, String token, String url) {
        if (TextUtils.isEmpty(url))
            return null;
        String signedIn = preferences(context).getString("user", null);
        boolean valid = token != null && token.equals(getAccessToken(context)) && signedIn != null
                && getExpiresAt(context) > System.currentTimeMillis() / 1000;
        String id = valid ? signedIn : "";
        return "<data><result><resultcode>" + (valid ? "00" : "024") + "</resultcode></result><response>"
                + "<enc_id>" + (valid ? UUID.nameUUIDFromBytes(id.getBytes()).toString() : "") + "</enc_id><id>" + id + "</id>"
                + "<email>" + (valid ? id.toLowerCase() + "@naver.example" : "") + "</email><nickname>" + id + "</nickname>"
                + "<profile_image></profile_image><gender>U</gender></response></data>";
    }
}
