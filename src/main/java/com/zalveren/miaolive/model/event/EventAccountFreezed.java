package com.zalveren.miaolive.model.event;

/**
 * Posted when the server freezes an account; carries the frozen user's idx.
 */
public class EventAccountFreezed {

    private int idx;

    public EventAccountFreezed(int idx) {
        this.idx = idx;
    }

    public int getIdx() {
        return idx;
    }
}
