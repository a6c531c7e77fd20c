package com.zalveren.miaolive.model;

/**
 * What a shared room shows: the title text (user) and the photo.
 */
public class Share {

    private String user;
    private String photo;

    public String getUser() {
        return user;
    }

    public String getPhoto() {
        return photo;
    }
}
