package com.zalveren.miaolive.model;

/**
 * A web ad in the room's message list, sent by the socket as JSON: the text, the part of it
 * shown as a link and the page it opens.
 */
public class RoomADHtml {

    private String content;
    private String linkHint;
    private String linkUrl;

    public String getContent() {
        return content;
    }

    public String getLinkHint() {
        return linkHint;
    }

    public String getLinkUrl() {
        return linkUrl;
    }
}
