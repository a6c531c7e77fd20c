package com.zalveren.miaolive.model;

/**
 * The new push node the server chose when the host asked for another RTMP line.
 */
public class RecvAlterRtmpInfo {

    private int liveId;
    private String pushNode;
    private int length;

    public RecvAlterRtmpInfo(int liveId, String pushNode, int length) {
        this.liveId = liveId;
        this.pushNode = pushNode;
        this.length = length;
    }

    public String getPushNode() {
        return pushNode;
    }
}
