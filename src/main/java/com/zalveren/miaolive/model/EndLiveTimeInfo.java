package com.zalveren.miaolive.model;

import com.zalveren.miaolive.util.ByteUtils;

/**
 * Time left before a live show ends (message 20520): the anchor and the seconds to count down.
 */
public class EndLiveTimeInfo {

    private int anchorIdx;
    private long seconds;

    /**
     * Ints at 0 (anchor idx) and 4 (seconds), the two values sendEndLiveRemainTime sends.
     */
    public EndLiveTimeInfo(byte[] data) {
        anchorIdx = ByteUtils.readInt(data, 0);
        seconds = ByteUtils.readInt(data, 4);
    }

    public int getAnchorIdx() {
        return anchorIdx;
    }

    public long getSeconds() {
        return seconds;
    }
}
