/*
 * Carries the data used when a user enters a room: the user's index, the ids of the previous and
 * next anchor, and a background image URL. Being Serializable with only int and String fields, all
 * four values take part in default Java serialization.
 */
package com.zalveren.miaolive.model;

import java.io.Serializable;

/**
 * 用户进入房间
 */

public class UserEnterInfo implements Serializable{
    private int previousAnchorId;//上一个主播ID
    private int nextAnchorId;  //下一个主播ID
    private int userIdx;  //用户ID,0为主播
    private String imgUrl;  //背景图片URL

    public int getPreviousAnchorId() {
        return previousAnchorId;
    }

    public void setPreviousAnchorId(int previousAnchorId) {
        this.previousAnchorId = previousAnchorId;
    }

    public int getNextAnchorId() {
        return nextAnchorId;
    }

    public void setNextAnchorId(int nextAnchorId) {
        this.nextAnchorId = nextAnchorId;
    }

    public int getUserIdx() {
        return userIdx;
    }

    public void setUserIdx(int userIdx) {
        this.userIdx = userIdx;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
