/*
 * Filled through setters from a socket message, with count giving how many hearts one send
 * carried.
 */
package com.zalveren.miaolive.model;

/**
 * Likes (hearts) one user sent to another in the room.
 */
public class Like {

    private int fromUserIdx;
    /**
     * This field has a setter but no getter, so this class writes it but never reads it back.
     */
    private int toUserIdx;
    private int count;

    public int getFromUserIdx() {
        return fromUserIdx;
    }

    public void setFromUserIdx(int fromUserIdx) {
        this.fromUserIdx = fromUserIdx;
    }

    public void setToUserIdx(int toUserIdx) {
        this.toUserIdx = toUserIdx;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
