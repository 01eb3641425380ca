/*
 * Stand-in for the Naver login SDK's settings (a sign-in service, not rebuilt here).
 */
package com.nhn.android.naverlogin;

public class OAuthLoginDefine {
    /** Network timeout in milliseconds. */
    public static int TIMEOUT = 10000;
}
