package com.zalveren.miaolive.model.event;

/**
 * The online count the server reports for the logged-in anchor.
 */
public class EventLoginOnline {

    private int online;

    public int getOnline() {
        return online;
    }

    public void setOnline(int online) {
        this.online = online;
    }
}
