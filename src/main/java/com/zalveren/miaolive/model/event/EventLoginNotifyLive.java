package com.zalveren.miaolive.model.event;

/**
 * Whether the user gets a notice when a followed anchor goes live.
 */
public class EventLoginNotifyLive {

    private boolean isNotifyLive;

    public boolean isNotifyLive() {
        return isNotifyLive;
    }

    public void setIsNotifyLive(boolean isNotifyLive) {
        this.isNotifyLive = isNotifyLive;
    }
}
