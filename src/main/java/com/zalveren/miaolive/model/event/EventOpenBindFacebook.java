package com.zalveren.miaolive.model.event;

/**
 * Sticky event from the login screen: the home screen offers to bind Facebook for this login
 * type.
 */
public class EventOpenBindFacebook {

    private int loginType;

    public EventOpenBindFacebook(int loginType) {
        this.loginType = loginType;
    }

    public int getLoginType() {
        return loginType;
    }
}
