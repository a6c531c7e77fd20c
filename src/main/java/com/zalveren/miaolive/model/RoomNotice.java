/*
 * Gson model for a room notice with room and user ids, level, grade, name, photo and text content.
 * The roomid and useridx keys map to camel-case fields through SerializedName. Gson builds the
 * object through its no-argument constructor, so level, name and content keep their initial values
 * whenever the JSON leaves those keys out.
 */
package com.zalveren.miaolive.model;

import com.google.gson.annotations.SerializedName;

public class RoomNotice {

    @SerializedName("roomid")
    private int roomId;
    @SerializedName("useridx")
    private int userIdx;
    /**
     * Non-zero defaults: level 15 and fixed non-empty name and content strings; photo, grade and
     * the ids stay null or 0 unless set.
     */
    private int level = 15;
    private int grade;
    private String name = "张三";
    private String photo;
    private String content = "其实ViewStub就是一个宽高都为0的一个Viewdsadsdsadsadsa，它默认是不可见的，只有通过调用setVisibility函数或者Inflate函数才会将其要装载的目标布局";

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

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getGrade() {
        return grade;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return "RoomNotice{" +
                "roomId=" + roomId +
                ", userIdx=" + userIdx +
                ", level=" + level +
                ", grade=" + grade +
                ", name='" + name + '\'' +
                ", photo='" + photo + '\'' +
                ", content='" + content + '\'' +
                '}';
    }
}
