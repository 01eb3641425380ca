/*
 * Stand-in for the Naver login SDK's login handler (a sign-in service, not rebuilt here): the
 * callback that the login screen runs once it closes.
 */
package com.nhn.android.naverlogin;

public abstract class OAuthLoginHandler {
    public abstract void run(boolean success);
}
