/*
 * One user search hit mapped from server keys, several of them renamed: grade becomes gradeLevel
 * and signatures becomes sign.
 */
package com.zalveren.miaolive.model;

import com.google.gson.annotations.SerializedName;

/**
 * A user found by the user search.
 */
public class Search {

    @SerializedName("useridx")
    private int userIdx;
    private String nickname;
    @SerializedName("smallpic")
    private String smallPic;
    private int gender;
    /**
     * Read from its own key "level", which is separate from gradeLevel; the two must not be
     * confused.
     */
    private int level;
    @SerializedName("grade")
    private int gradeLevel;
    @SerializedName("signatures")
    private String sign;

    public int getUserIdx() {
        return userIdx;
    }

    public String getNickname() {
        return nickname;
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

    public int getGradeLevel() {
        return gradeLevel;
    }

    public String getSign() {
        return sign;
    }
}
