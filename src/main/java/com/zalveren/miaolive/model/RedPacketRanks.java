/*
 * Holds the own amount, an index and a list of RedPacketRank entries, each with a getter and
 * setter. The list is stored and returned by reference and stays null until set.
 */
package com.zalveren.miaolive.model;

import java.util.List;

public class RedPacketRanks {

    /**
     * 拆到的金额
     */
    private int ownCash;
    private int index;

    private List<RedPacketRank> ranks;

    public int getOwnCash() {
        return ownCash;
    }

    public void setOwnCash(int ownCash) {
        this.ownCash = ownCash;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public List<RedPacketRank> getRanks() {
        return ranks;
    }

    public void setRanks(List<RedPacketRank> ranks) {
        this.ranks = ranks;
    }

}
