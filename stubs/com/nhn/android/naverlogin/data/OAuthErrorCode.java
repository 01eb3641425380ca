/*
 * Stand-in for the Naver login SDK's error codes (a sign-in service, not rebuilt here): those
 * that the stand-in answers.
 */
package com.nhn.android.naverlogin.data;

public enum OAuthErrorCode {
    NONE,
    CLIENT_USER_CANCEL,
    CLIENT_ERROR_NOT_INITIALIZED
}
