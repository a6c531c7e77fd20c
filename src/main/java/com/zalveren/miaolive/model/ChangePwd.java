package com.zalveren.miaolive.model;

import com.zalveren.miaolive.util.ByteUtils;

/**
 * A locked room's password changed (message 20062): the user concerned, and how many times the
 * room was already charged; above 0 the host only renews the stream.
 */
public class ChangePwd {

    private int nUseridx;
    private int count;

    /**
     * Ints at 0 (user idx) and 4 (count).
     */
    public ChangePwd(byte[] data) {
        nUseridx = ByteUtils.readInt(data, 0);
        count = ByteUtils.readInt(data, 4);
    }

    public int getnUseridx() {
        return nUseridx;
    }

    public int getCount() {
        return count;
    }
}
