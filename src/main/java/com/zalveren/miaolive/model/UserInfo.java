/*
 * Groups a profile into three parts that Gson fills from JSON: userBase from the baseInfo key,
 * userOther from otherInfo, and familyInfo from a key of the same name. A part missing from the
 * input stays null, so each getter's result may need a null check.
 */
package com.zalveren.miaolive.model;

import com.google.gson.annotations.SerializedName;

public class UserInfo {

    @SerializedName("baseInfo")
    private UserBase userBase;
    @SerializedName("otherInfo")
    private UserOther userOther;
    private FamilyInfo familyInfo;

    public UserInfo() {

    }

    public UserBase getUserBase() {
        return userBase;
    }

    public void setUserBase(UserBase userBase) {
        this.userBase = userBase;
    }

    public UserOther getUserOther() {
        return userOther;
    }

    public void setUserOther(UserOther userOther) {
        this.userOther = userOther;
    }

    public FamilyInfo getFamilyInfo() {
        return familyInfo;
    }

    public void setFamilyInfo(FamilyInfo familyInfo) {
        this.familyInfo = familyInfo;
    }
}
