/*
 * Immutable event carrying a single show flag, set once by the constructor.
 */
package com.zalveren.miaolive.model.event;

public class EventUnlockIconStatus {
    private boolean isShow;

    public EventUnlockIconStatus(boolean isShow) {
        this.isShow = isShow;
    }

    public boolean isShow() {
        return isShow;
    }
}
