package com.zalveren.miaolive.model.event;

/**
 * Result of the head-photo review: the review status and the photo URL the server accepted.
 */
public class EventChangeProfile {

    private int status;
    private String profileUrl;

    /**
     * The payload is the photo URL as NUL-padded text. An empty payload leaves the URL null, so
     * subscribers that reload only a non-null URL keep the old photo.
     */
    public void fillBuffer(int status, byte[] data) {
        this.status = status;
        String url = data == null ? "" : new String(data).trim();
        profileUrl = url.length() == 0 ? null : url;
    }

    public int getStatus() {
        return status;
    }

    public String getProfileUrl() {
        return profileUrl;
    }
}
