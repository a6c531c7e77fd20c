package com.zalveren.miaolive.model;

import com.zalveren.miaolive.util.ByteUtils;

/**
 * A star of the week: the user and the badge icon shown on them.
 */
public class WeekStar {

    private int userId;
    private String iconUrl;

    /**
     * The user idx at 0, then the icon URL as a 256-byte NUL-padded string.
     */
    public void fillBuffer(byte[] data) {
        userId = ByteUtils.readInt(data, 0);
        byte[] url = new byte[256];
        ByteUtils.copyBytes(data, 4, url, 0, url.length);
        iconUrl = new String(url).trim();
    }

    public int getUserId() {
        return userId;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
