package com.zalveren.miaolive.model.event;

/**
 * The live id and RTMP push URL the server assigned to the user.
 */
public class EventRtmpInfo {

    private int liveId;
    private String liveUrl;

    public int getLiveId() {
        return liveId;
    }

    public void setLiveId(int liveId) {
        this.liveId = liveId;
    }

    public String getLiveUrl() {
        return liveUrl;
    }

    public void setLiveUrl(String liveUrl) {
        this.liveUrl = liveUrl;
    }
}
