package com.zalveren.miaolive.model.event;

/**
 * Posted once the update check is done and no update has to be installed.
 */
public class EventCheckUpdate {

    private boolean force;

    public void setForce(boolean force) {
        this.force = force;
    }
}
