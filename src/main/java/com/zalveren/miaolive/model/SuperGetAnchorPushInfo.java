package com.zalveren.miaolive.model;

/**
 * The push information an anchor sent to the super admin.
 */
public class SuperGetAnchorPushInfo {

    private String reslut;

    public String getReslut() {
        return reslut;
    }

    public void setReslut(String reslut) {
        this.reslut = reslut;
    }
}
