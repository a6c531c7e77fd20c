package com.zalveren.miaolive.model;

import com.zalveren.miaolive.util.ByteUtils;

import java.io.Serializable;

/**
 * A gift rain: the gift whose icons rain down, with its sender and receiver, so it can be matched
 * to the gift on show.
 */
public class GiftRain implements Serializable {

    private int fromIdx;
    private int toIdx;
    private int giftId;

    /**
     * Ints at 0 (sender), 4 (receiver) and 8 (gift id), as in a received gift.
     */
    public void fillBuffer(byte[] data) {
        fromIdx = ByteUtils.readInt(data, 0);
        toIdx = ByteUtils.readInt(data, 4);
        giftId = ByteUtils.readInt(data, 8);
    }

    public int getFromIdx() {
        return fromIdx;
    }

    public int getToIdx() {
        return toIdx;
    }

    public int getGiftId() {
        return giftId;
    }
}
