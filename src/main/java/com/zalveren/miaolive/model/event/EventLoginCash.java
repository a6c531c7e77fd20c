package com.zalveren.miaolive.model.event;

/**
 * The user's coin balance, at login and on every change.
 */
public class EventLoginCash {

    private long cash;

    public long getCash() {
        return cash;
    }

    public void setCash(long cash) {
        this.cash = cash;
    }
}
