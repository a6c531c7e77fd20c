/*
 * Read-only record of a room and its owner, mapped from lowercase server keys. roomId and serverId
 * together locate the room, as in the other anchor models.
 */
package com.zalveren.miaolive.model;

import com.google.gson.annotations.SerializedName;

/**
 * A live room the user owns or manages.
 */
public class LiveRoom {

    @SerializedName("useridx")
    private int userIdx;
    private String nickname;
    private String photo;
    @SerializedName("roomid")
    private int roomId;
    @SerializedName("serverid")
    private int serverId;
    /**
     * gender and level have no SerializedName, so their JSON keys must match these field names
     * exactly.
     */
    private int gender;
    private int level;

    public int getUserIdx() {
        return userIdx;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPhoto() {
        return photo;
    }

    public int getRoomId() {
        return roomId;
    }

    public int getServerId() {
        return serverId;
    }

    public int getGender() {
        return gender;
    }

    public int getLevel() {
        return level;
    }
}
