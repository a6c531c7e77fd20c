/*
 * Ranks users by their share of a red packet. Setters fill each entry, and sorting a list of these
 * orders it by cash alone.
 */
package com.zalveren.miaolive.model;

import java.io.Serializable;

/**
 * One user's share of a red packet. The natural order is the rank: the largest share first.
 */
public class RedPacketRank implements Serializable, Comparable<RedPacketRank> {

    private int userIdx;
    private int cash;
    private String nickname;
    private String photo;

    public int getUserIdx() {
        return userIdx;
    }

    public void setUserIdx(int userIdx) {
        this.userIdx = userIdx;
    }

    public int getCash() {
        return cash;
    }

    public void setCash(int cash) {
        this.cash = cash;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    @Override
    public int compareTo(RedPacketRank other) {
        // The arguments are reversed from the usual order. For cash 80 against 50, this gives a
        // negative result for the 80 entry, so sorting puts it first. Equal cash compares as 0.
        return Integer.compare(other.cash, cash);
    }
}
