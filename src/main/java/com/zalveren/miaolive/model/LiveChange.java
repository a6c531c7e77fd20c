/*
 * Decodes a stream address change message: ints at offsets 0 and 4, then a fixed 256-byte address
 * field starting at offset 8.
 */
package com.zalveren.miaolive.model;

import com.zalveren.miaolive.util.ByteUtils;

public class LiveChange {
    /**
     * 主播idx
     */
    private int anchorIDx;

    /**
     * redmepgm编号
     */
    private int rtmpID;

    /**
     * 新的推流地址
     */
    private byte[] liveUrl = new byte[256];

    public LiveChange(byte[] body) {
        anchorIDx = ByteUtils.readInt(body, 0);
        rtmpID = ByteUtils.readInt(body, 4);
        // Reads body bytes 8 through 263 into the fixed buffer.
        ByteUtils.copyBytes(body, 8, liveUrl, 0, liveUrl.length);
    }

    public int getAnchorIDx() {
        return anchorIDx;
    }

    /**
     * Decodes with the platform default charset, then trims, which also drops zero padding.
     */
    public String getLiveUrl() {
        return new String(liveUrl).trim();
    }
}
