/*
 * Holds one anchor entry that Gson reads from JSON: nickname, photo, room and server ids, star
 * level, online and stream fields, plus a client-side selected flag. Fields with @SerializedName
 * take lowercase server keys, while the unannotated ones (photo, sex, isOnline, flv,
 * lianMaiStatus, selected and position) must arrive under their exact Java names, and absent int
 * keys leave 0.
 */
package com.zalveren.miaolive.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GuideAnchor implements Serializable {

    @SerializedName("allnum")
    private int allNum;

    @SerializedName("nickname")
    private String nickName;
    private String photo;

    @SerializedName("useridx")
    private int userIdx;

    private int sex;

    @SerializedName("roomid")
    private int roomId;

    @SerializedName("starlevel")
    private int starLevel;

    private int isOnline;
    private String flv;

    @SerializedName("serverid")
    private int serverId;

    private int lianMaiStatus;

    /**
     * "new" is a Java keyword, so that key is mapped onto a field named newest.
     */
    @SerializedName("new")
    private int newest;

    /**
     * Starts true; because the class has a no-argument constructor, Gson keeps this initial value
     * unless the JSON carries a "selected" key. Being non-transient, it is also part of the Java
     * serialized form.
     */
    private boolean selected = true;
    private String position;

    /**
     * The key "phonetype" lands here.
     */
    @SerializedName("phonetype")
    private int phoneType;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }


    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getStarLevel() {
        return starLevel;
    }

    public void setStarLevel(int starLevel) {
        this.starLevel = starLevel;
    }

    public int getAllNum() {
        return allNum;
    }

    public void setAllNum(int allNum) {
        this.allNum = allNum;
    }

    public int getNewest() {
        return newest;
    }

    public void setNewest(int newest) {
        this.newest = newest;
    }

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public int getUserIdx() {
        return userIdx;
    }

    public void setUserIdx(int userIdx) {
        this.userIdx = userIdx;
    }

    public String getFlv() {
        return flv;
    }

    public void setFlv(String flv) {
        this.flv = flv;
    }

    public int getServerId() {
        return serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public int getLianMaiStatus() {
        return lianMaiStatus;
    }

    public void setLianMaiStatus(int lianMaiStatus) {
        this.lianMaiStatus = lianMaiStatus;
    }

    public int getPhoneType() {
        return phoneType;
    }

    public void setPhoneType(int phoneType) {
        this.phoneType = phoneType;
    }

    public int getIsOnline() {
        return isOnline;
    }

    public void setIsOnline(int isOnline) {
        this.isOnline = isOnline;
    }
}
