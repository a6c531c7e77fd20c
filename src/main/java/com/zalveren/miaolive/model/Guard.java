/*
 * Holds a guard's user id and small picture, mapped from the server keys useridx and smallpic.
 */
package com.zalveren.miaolive.model;

import com.google.gson.annotations.SerializedName;

/**
 * A guard of a user.
 */
public class Guard {

    @SerializedName("useridx")
    private int userIdx;
    @SerializedName("smallpic")
    private String smallPic;

    public int getUserIdx() {
        return userIdx;
    }

    public String getSmallPic() {
        return smallPic;
    }
}
