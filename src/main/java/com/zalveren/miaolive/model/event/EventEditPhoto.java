package com.zalveren.miaolive.model.event;

/**
 * The new head photo after an upload: small and big picture URLs.
 */
public class EventEditPhoto {

    private String photo;
    private String bigPic;

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setBigPic(String bigPic) {
        this.bigPic = bigPic;
    }
}
