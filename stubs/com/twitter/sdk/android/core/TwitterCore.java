/*
 * Stand-in for Twitter Kit (a sign-in service, not rebuilt here): the members that the project
 * calls. The game signs its player in with Twitter Kit's own login; here that is the Twitter user
 * of this device (user; null when none has signed in). verifyCredentials answers that user on the
 * main thread, or fails with 401 when no one is signed in.
 */
package com.twitter.sdk.android.core;

import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.models.User;

public class TwitterCore {
    public interface Callback<T> {
        void success(T result);

        void failure(int status, String message);
    }

    public static User user = new User(1000L, "Twitter User", "https://twitter.example/1000.png", "twitter_user");

    private static final TwitterCore instance = new TwitterCore();

    public static TwitterCore getInstance() {
        return instance;
    }

    /** The signed-in user's account; the answer comes on the main thread. */
    public void verifyCredentials(final Callback<User> callback) {
        final User signedIn = user;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (signedIn == null)
                    callback.failure(401, "No active session");
                else
                    callback.success(signedIn);
            }
        });
    }
}
