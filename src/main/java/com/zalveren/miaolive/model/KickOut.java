/*
 * Holds two indexes set once by the constructor and only readable afterwards, since no setters
 * exist.
 */
package com.zalveren.miaolive.model;

public class KickOut {
    private int kickOutIdx;
    private int fromIdx;

    /**
     * Argument order is fromIdx first, the reverse of the field order.
     */
    public KickOut(int fromIdx, int kickOutIdx) {
        this.fromIdx = fromIdx;
        this.kickOutIdx = kickOutIdx;
    }

    public int getKickOutIdx() {
        return kickOutIdx;
    }

    public int getFromIdx() {
        return fromIdx;
    }
}
