package com.zalveren.miaolive.login;

/**
 * The state of each third-party sign-in: 0 signs in without the platform's SDK, 2 skips binding
 * Facebook afterwards, other values use the SDK and offer the binding (see LoginActivity.onClick).
 */
public class LoginStatus {

    private int weChatStatus;
    private int facebookStatus;
    private int twitterStatus;
    private int googleStatus;
    private int lineStatus;

    public int getWeChatStatus() {
        return weChatStatus;
    }

    public int getFacebookStatus() {
        return facebookStatus;
    }

    public int getTwitterStatus() {
        return twitterStatus;
    }

    public int getGoogleStatus() {
        return googleStatus;
    }

    public int getLineStatus() {
        return lineStatus;
    }
}
