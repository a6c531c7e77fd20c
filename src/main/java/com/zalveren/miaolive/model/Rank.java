/*
 * Ranking entry that extends Anchor with grade, level, friend and fan counts, contribution and
 * cash. Gson binds friendnum, fansnum and sumprice to the camel-case fields. contribution and cash
 * are long, so totals beyond the int range are held exactly.
 */
package com.zalveren.miaolive.model;

import com.google.gson.annotations.SerializedName;

public class Rank extends Anchor {
    private int grade;
    private int level;
    @SerializedName("friendnum")
    private int friendNum;
    @SerializedName("fansnum")
    private int fansNum;
    /**
     * The sumprice key fills contribution; no field here is named price.
     */
    @SerializedName("sumprice")
    private long contribution;
    private long cash;

    public int getGrade() {
        return grade;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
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

    public long getContribution() {
        return contribution;
    }

    public void setContribution(long contribution) {
        this.contribution = contribution;
    }

    public long getCash() {
        return cash;
    }

    public void setCash(long cash) {
        this.cash = cash;
    }
}
