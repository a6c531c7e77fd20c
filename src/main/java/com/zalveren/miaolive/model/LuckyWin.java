package com.zalveren.miaolive.model;

import com.zalveren.miaolive.net.SocketPackets;

import java.io.Serializable;

/**
 * A lucky win on a sent gift: the gift, its sender and receiver, and the multiple won. Gift
 * merges the win counts of consecutive wins.
 */
public class LuckyWin implements Serializable {

    private int fromUserIdx;
    private int toUserIdx;
    private int giftId;
    private int winCount;

    public LuckyWin(SocketPackets.SixIntHeader header) {
        fromUserIdx = header.fromUserIdx;
        toUserIdx = header.toUserIdx;
        giftId = header.giftId;
        winCount = header.winCount;
    }

    public int getFromUserIdx() {
        return fromUserIdx;
    }

    public int getToUserIdx() {
        return toUserIdx;
    }

    public int getGiftId() {
        return giftId;
    }

    public int getWinCount() {
        return winCount;
    }

    public void setWinCount(int winCount) {
        this.winCount = winCount;
    }
}
