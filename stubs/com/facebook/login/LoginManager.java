/*
 * Stand-in for the Facebook SDK's login screen (a sign-in service, not rebuilt here): it signs in
 * the Facebook user of this device (GraphRequest.user) at once, granting the app the permissions
 * asked for, and answers a new access token on the main thread; with no user there the login is
 * cancelled (a null token).
 */
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.GraphRequest;

import java.util.Collection;
import java.util.UUID;

public class LoginManager {
    public interface Callback {
        void onCompleted(String accessToken);
    }

    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void logIn(Activity activity, Collection<String> permissions, final Callback callback) {
        String user = GraphRequest.user;
        final String token = user == null ? null : UUID.randomUUID().toString();
        if (user != null) {
            GraphRequest.appUsers.add(user);
            if (permissions != null)
                GraphRequest.granted.get(user).addAll(permissions);
            GraphRequest.tokens.put(token, user);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(token);
            }
        });
    }
}
