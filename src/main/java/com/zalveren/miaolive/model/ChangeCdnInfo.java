package com.zalveren.miaolive.model;

/**
 * A CDN line change for the anchor's stream: the live (RTMP) id and the URL, whose "%s"
 * stands for the stream key.
 */
public class ChangeCdnInfo {

    private int rtmpId;
    private String rtmpUrl;

    public int getRtmpId() {
        return rtmpId;
    }

    public String getRtmpUrl() {
        return rtmpUrl;
    }

    public void setRtmpUrl(String rtmpUrl) {
        this.rtmpUrl = rtmpUrl;
    }
}
