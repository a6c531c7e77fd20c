/*
 * Decodes three 4-byte ints from the front of a byte buffer, at offsets 0, 4 and 8, into idx,
 * starLevel and an electronic-signing flag, which are then read-only.
 */
package com.zalveren.miaolive.model;

import com.zalveren.miaolive.util.ByteUtils;

/**
 * 明星主播信息
 */
public class StarAnchor {

    private int idx;
    private int starLevel;
    private boolean isElectronicSigned;

    public StarAnchor(byte[] buffer) {

        int offset = 0;
        idx = ByteUtils.readInt(buffer, offset);
        offset += Integer.SIZE / Byte.SIZE;

        starLevel = ByteUtils.readInt(buffer, offset);
        offset += Integer.SIZE / Byte.SIZE;

        int i = ByteUtils.readInt(buffer, offset);
        // Only exactly 1 counts as signed; 0, 2 or any other value gives false.
        isElectronicSigned = i == 1;
    }

    public int getIdx() {
        return idx;
    }

    public int getStarLevel() {
        return starLevel;
    }

    public boolean isElectronicSigned() {
        return isElectronicSigned;
    }
}
