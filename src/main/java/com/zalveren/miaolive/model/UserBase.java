/*
 * Maps the base part of a user profile from JSON, with SerializedName giving the key Gson reads
 * for each renamed field and the other fields keyed by their Java names. The name and signature
 * getters run TextUtil.stripSpecialChar and write the result back into the field, while their
 * setters store raw text. So the stored strings change on the first read rather than on write.
 */
package com.zalveren.miaolive.model;

import com.google.gson.annotations.SerializedName;
import com.zalveren.miaolive.util.TextUtil;

public class UserBase{
    /**
     * 主播为0或不存在
     */
    @SerializedName("useridx")
    private int userIdx;
    /**
     * Has no SerializedName, so Gson reads it from a key named userId; it is a String kept apart
     * from the int userIdx.
     */
    private String userId; //跟useridx相同
    @SerializedName("realuidx")
    private int realuIdx;
    private int gender;
    @SerializedName("myname")
    private String anchorName;
    @SerializedName("signatures")
    private String sign;
    @SerializedName("smallpic")
    private String smallPic;
    @SerializedName("bigpic")
    private String bigPic;
    private int level;
    @SerializedName("grade")
    private int gradeLevel;//等级
    @SerializedName("curexp")
    private int curExp;//当前等级经验
    /**
     * Passed through getIsLock and setIsLock as a raw int; nothing in this class interprets its
     * values.
     */
    @SerializedName("islock")
    private int islock;//是否在线
    @SerializedName("location")
    private String location; //所在国家

    public UserBase() {
    }

    public int getUserIdx() {
        return userIdx;
    }

    public void setUserIdx(int userIdx) {
        this.userIdx = userIdx;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getAnchorName() {
        // Reading changes stored state: the field is overwritten with the stripped value, and each
        // later call strips the already-stripped text again.
        anchorName = TextUtil.stripSpecialChar(anchorName);
        return anchorName;
    }

    /**
     * Stores the raw value; stripping waits until the next getAnchorName call.
     */
    public void setAnchorName(String anchorName) {
        this.anchorName = anchorName;
    }

    public String getSign() {
        // Same write-back on read as getAnchorName, so the field holds raw text only until the
        // first call.
        sign = TextUtil.stripSpecialChar(sign);
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getSmallPic() {
        return smallPic;
    }

    public void setSmallPic(String smallPic) {
        this.smallPic = smallPic;
    }

    public String getBigPic() {
        return bigPic;
    }

    public void setBigPic(String bigPic) {
        this.bigPic = bigPic;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }


    public int getGradeLevel() {
        return gradeLevel;
    }

    public void setGradeLevel(int gradeLevel) {
        this.gradeLevel = gradeLevel;
    }

    public int getCurExp() {
        return curExp;
    }

    public void setCurExp(int curExp) {
        this.curExp = curExp;
    }

    public int getRealuIdx() {
        return realuIdx;
    }

    public void setRealuIdx(int realuIdx) {
        this.realuIdx = realuIdx;
    }

    /**
     * 是否在线
     *
     * @return
     */
    public int getIsLock() {
        return islock;
    }

    public void setIsLock(int islock) {
        this.islock = islock;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
