/*
 * Serializable holder for a red packet notice: a flag saying whether it is a red packet, plus its
 * type, idx, index and gift ID, each with a plain getter and setter. No field is checked, and an
 * unset int stays 0, which callers cannot tell apart from a real zero ID or index.
 */
package com.zalveren.miaolive.model.event;

import java.io.Serializable;

public class EventRedPacket implements Serializable {
    private boolean redPacket;
    private int redPacketType;
    private int idx;
    private int index;
    private int giftID;

    public int getIdx() {
        return idx;
    }

    public void setIdx(int idx) {
        this.idx = idx;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isRedPacket() {
        return redPacket;
    }

    public void setRedPacket(boolean redPacket) {
        this.redPacket = redPacket;
    }

    public int getGiftID() {
        return giftID;
    }

    public void setGiftID(int giftID) {
        this.giftID = giftID;
    }

    public int getRedPacketType() {
        return redPacketType;
    }

    public void setRedPacketType(int redPacketType) {
        this.redPacketType = redPacketType;
    }
}
