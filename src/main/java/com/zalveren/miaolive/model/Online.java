/*
 * Online room entry mapped from JSON by Gson. SerializedName binds the keys lrid, useridx, roomid,
 * serverid and islock to fields, while flv, phonetype and position use their own names. The id
 * field is marked Deprecated. The lock flag has only a getter, so its value comes from
 * deserialization alone.
 */
package com.zalveren.miaolive.model;

import com.google.gson.annotations.SerializedName;

public class Online {

    @SerializedName("lrid")
    @Deprecated
    private int id;
    @SerializedName("useridx")
    private int userIdx;
    private String flv;
    private int phonetype;
    @SerializedName("roomid")
    private int roomId;
    @SerializedName("serverid")
    private int serverId;
    private String position;
    @SerializedName("islock")
    private int lock;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public int getServerId() {
        return serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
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

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    /**
     * Returns the raw islock integer, with no conversion to a boolean.
     */
    public int getLock() {
        return lock;
    }

    public int getPhonetype() {
        return phonetype;
    }

    public void setPhonetype(int phonetype) {
        this.phonetype = phonetype;
    }
}
