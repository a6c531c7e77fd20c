package com.zalveren.miaolive.model;

/**
 * An activity banner shown in a room; the socket sends it as JSON text.
 */
public class ActivityInRoom {

    private int activeid;
    private String adress;
    private String picture;

    public int getActiveid() {
        return activeid;
    }

    public String getAdress() {
        return adress;
    }

    /**
     * The banner image (ImageBannerHolder shows it).
     */
    public String getPicture() {
        return picture;
    }
}
