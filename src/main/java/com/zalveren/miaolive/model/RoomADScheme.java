/*
 * Gson model for a room advertisement holding content, a link hint, a nickname and room, user and
 * server ids. The JSON keys roomid, useridx and serverid map to camel-case fields, and the other
 * fields bind by their own names.
 */
package com.zalveren.miaolive.model;

import com.google.gson.annotations.SerializedName;

public class RoomADScheme {

    private String content;
    /**
     * Gson fills this from the lowercase roomid key; without the annotation it would look for
     * roomId.
     */
    @SerializedName("roomid")
    private int roomId;
    @SerializedName("useridx")
    private int userIdx;
    @SerializedName("serverid")
    private int serverId;
    private String nickname;
    private String linkHint;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLinkHint() {
        return linkHint;
    }

    public void setLinkHint(String linkHint) {
        this.linkHint = linkHint;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomid) {
        this.roomId = roomid;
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

    public void setUserIdx(int useridx) {
        this.userIdx = useridx;
    }

    @Override
    public String toString() {
        // Every value, the numeric ids included, is wrapped in single quotes.
        return "RoomADScheme{" +
                "content='" + content + '\'' +
                ", roomId='" + roomId + '\'' +
                ", userIdx='" + userIdx + '\'' +
                ", serverId='" + serverId + '\'' +
                ", nickname='" + nickname + '\'' +
                ", linkHint='" + linkHint + '\'' +
                '}';
    }

}
