package com.zalveren.miaolive.model.event;

import com.zalveren.miaolive.model.Anchor;

/**
 * Asks the room screen to switch to another anchor. fromIdx is the user whose transfer barrage
 * led there, 0 when the switch was not a transfer.
 */
public class EventChangeRoom {

    private int fromIdx;
    private Anchor anchor;

    public EventChangeRoom(Anchor anchor) {
        this.anchor = anchor;
    }

    public EventChangeRoom(int fromIdx, Anchor anchor) {
        this.fromIdx = fromIdx;
        this.anchor = anchor;
    }

    public int getFromIdx() {
        return fromIdx;
    }

    public Anchor getAnchor() {
        return anchor;
    }
}
