/*
 * Holds a fan-list entry that extends Anchor with follower, friend and mutual-fan counts, a level,
 * gift spending, cat food and a grade, all filled by Gson from a JSON object. The annotated fields
 * read lowercase server keys that differ from their Java names, while level has no annotation and
 * so must arrive under the key "level".
 */
package com.zalveren.miaolive.model;

import com.google.gson.annotations.SerializedName;

public class Fans extends Anchor {

    @SerializedName("fansnum")
    private int fansNum;

    @SerializedName("friendnum")
    private int friendNum;

    /**
     * Gson fills this from the key "hufan"; the field can be renamed freely, but the annotation
     * value must stay equal to the server key.
     */
    @SerializedName("hufan")
    private int eachFans;

    private int level;

    /**
     * Spending from "sendgift" and the "catfood" count below are long, so values past the int
     * range still parse.
     */
    @SerializedName("sendgift")
    private long consume;

    @SerializedName("catfood")
    private long catFood;

    @SerializedName("grade")
    private int gradeLevel;

    public int getFansNum() {
        return fansNum;
    }

    public void setFansNum(int fansNum) {
        this.fansNum = fansNum;
    }

    public int getFriendNum() {
        return friendNum;
    }

    public void setFriendNum(int friendNum) {
        this.friendNum = friendNum;
    }

    public int getEachFans() {
        return eachFans;
    }

    public void setEachFans(int eachFans) {
        this.eachFans = eachFans;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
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

    public int getGradeLevel() {
        return gradeLevel;
    }

    public void setGradeLevel(int gradeLevel) {
        this.gradeLevel = gradeLevel;
    }
}
