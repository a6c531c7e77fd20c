/*
 * Gson model of one block-list entry. SerializedName maps the server's lower-case keys to fields,
 * and the other fields use their own names as keys.
 */
package com.zalveren.miaolive.model;

import com.google.gson.annotations.SerializedName;

/**
 * A user on a block list.
 */
public class BlockLiveUser {

    /**
     * Keys missing from the JSON leave the defaults: 0 for the ints and null for the strings.
     */
    @SerializedName("useridx")
    private int userIdx;
    @SerializedName("myname")
    private String myName;
    @SerializedName("smallpic")
    private String smallPic;
    private int gender;
    private int level;
    private int grade;

    public int getUserIdx() {
        return userIdx;
    }

    public String getMyName() {
        return myName;
    }

    public String getSmallPic() {
        return smallPic;
    }

    public int getGender() {
        return gender;
    }

    public int getLevel() {
        return level;
    }

    public int getGrade() {
        return grade;
    }
}
