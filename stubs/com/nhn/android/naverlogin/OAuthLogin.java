/*
 * Stand-in for the Naver login SDK's OAuthLogin (outside the project; a sign-in service that is
 * not rebuilt here): only the members that the project calls.
 */
package com.nhn.android.naverlogin;

public class OAuthLogin {
    private static final OAuthLogin instance = new OAuthLogin();

    private boolean marketLinkWorking = true;

    public static OAuthLogin getInstance() {
        return instance;
    }

    /** Whether the SDK may send the user to the store to install the Naver app. */
    public void setMarketLinkWorking(boolean marketLinkWorking) {
        this.marketLinkWorking = marketLinkWorking;
    }
}
