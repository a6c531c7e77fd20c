package com.zalveren.miaolive.model;

import com.zalveren.miaolive.util.ByteUtils;

/**
 * A user entering a live room, in the extended form of the enter notice: the previous anchor, the
 * next anchor and the user, as three ints.
 */
public class Boost {

    private int previousAnchorId;
    private int nextAnchorId;
    private int userIdx;

    /**
     * Ints at 0, 4 and 8, in the order of the plain enter notice.
     */
    public void fillBuffer(byte[] data) {
        previousAnchorId = ByteUtils.readInt(data, 0);
        nextAnchorId = ByteUtils.readInt(data, 4);
        userIdx = ByteUtils.readInt(data, 8);
    }
}
