package com.zalveren.miaolive.model;

import com.google.gson.annotations.SerializedName;

/**
 * The family a user belongs to: its name and the family owner's room.
 */
public class FamilyInfo {

    private String familyName;
    @SerializedName("roomid")
    private int roomId;
    @SerializedName("useridx")
    private int userIdx;

    public String getFamilyName() {
        return familyName;
    }

    public int getRoomId() {
        return roomId;
    }

    public int getUserIdx() {
        return userIdx;
    }
}
