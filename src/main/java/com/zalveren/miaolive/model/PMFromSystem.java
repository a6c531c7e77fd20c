package com.zalveren.miaolive.model;

/**
 * A private message from the system, sent by the socket as JSON.
 */
public class PMFromSystem {

    private long msgId;
    private String content;

    public long getMsgId() {
        return msgId;
    }

    public String getContent() {
        return content;
    }
}
