/*
 * Maps the secondary part of a profile (levels, money and social counts, VIP and nation data) from
 * JSON through Gson. Fields with SerializedName read the lowercase or mixed-case keys given there.
 * Those from isFollow on have none and use their Java names as keys.
 */
package com.zalveren.miaolive.model;

import com.google.gson.annotations.SerializedName;

public class UserOther {
    @SerializedName("starlevel")
    private int starLevel;
    /**
     * An int, unlike the long consume and catFood fields, so it cannot hold values above
     * Integer.MAX_VALUE.
     */
    @SerializedName("owncash")
    private int ownCash;//现金
    @SerializedName("friendnum")
    private int friendNum;
    @SerializedName("fansnum")
    private int fansNum;
    @SerializedName("hufan")
    private int eachFans;
    @SerializedName("sendgift")
    private long consume;//本月礼物消耗
    @SerializedName("catfood")
    private long catFood;//购买时葱
    /**
     * Has a getter but no setter, so only Gson's reflective field access or code in this class can
     * set it.
     */
    @SerializedName("IsMglobal")
    private int isMgLobal;
    /**
     * This and isSign are int flags stored and returned unchanged; no method here gives meaning to
     * their values.
     */
    private int isFollow;
    /**
     * Kept as a plain int; this class applies no unit or time base to it.
     */
    private int vipExpirationDate; // vip过期时间
    private int isSign;
    private String nation;
    private String nationFlag;

    public UserOther() {
    }

    public int getIsMgLobal() {
        return isMgLobal;
    }

    public int getIsSign() {
        return isSign;
    }

    public void setIsSign(int isSign) {
        this.isSign = isSign;
    }

    public String getNation() {
        return nation;
    }

    public void setNation(String nation) {
        this.nation = nation;
    }

    public String getNationFlag() {
        return nationFlag;
    }

    public void setNationFlag(String nationFlag) {
        this.nationFlag = nationFlag;
    }

    public int getStarLevel() {
        return starLevel;
    }

    public void setStarLevel(int starLevel) {
        this.starLevel = starLevel;
    }

    public int getOwnCash() {
        return ownCash;
    }

    public void setOwnCash(int ownCash) {
        this.ownCash = ownCash;
    }

    public int getFriendNum() {
        return friendNum;
    }

    public void setFriendNum(int friendNum) {
        this.friendNum = friendNum;
    }

    public int getFansNum() {
        return fansNum;
    }

    public void setFansNum(int fansNum) {
        this.fansNum = fansNum;
    }

    public int getEachFans() {
        return eachFans;
    }

    public void setEachFans(int eachFans) {
        this.eachFans = eachFans;
    }

    public long getConsume() {
        return consume;
    }

    public void setConsume(long consume) {
        this.consume = consume;
    }

    public long getCatFood() {
        return catFood;
    }

    public void setCatFood(long catFood) {
        this.catFood = catFood;
    }

    public int getIsFollow() {
        return isFollow;
    }

    public void setIsFollow(int isFollow) {
        this.isFollow = isFollow;
    }

    public int getVipExpirationDate() {
        return vipExpirationDate;
    }

    public void setVipExpirationDate(int vipExpirationDate) {
        this.vipExpirationDate = vipExpirationDate;
    }
}
