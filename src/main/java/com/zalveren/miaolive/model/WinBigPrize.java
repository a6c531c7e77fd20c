package com.zalveren.miaolive.model;

import com.zalveren.miaolive.util.ByteUtils;

/**
 * A big lucky prize: the animation to play over the room.
 */
public class WinBigPrize {

    private String animUrl;

    /**
     * The animation URL as a 256-byte NUL-padded string.
     */
    public WinBigPrize(byte[] data) {
        byte[] url = new byte[256];
        ByteUtils.copyBytes(data, 0, url, 0, url.length);
        animUrl = new String(url).trim();
    }

    public String getAnimUrl() {
        return animUrl;
    }
}
