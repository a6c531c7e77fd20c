/*
 * Holds a room's hot-rank entry, either decoded by fillBuffer from a 12-byte record or built with
 * only a rank, whose value Gift(HotRank) reads.
 */
package com.zalveren.miaolive.model;

import com.zalveren.miaolive.util.ByteUtils;

public class HotRank {

    private int roomId;
    private int userIdx;
    private int rank;//排名

    public HotRank() {

    }

    public HotRank(int rank) {
        this.rank = rank;
    }

    public void fillBuffer(byte[] data) {

        // Ints sit at 0 (room), 4 (user) and 8 (rank), so data must hold at least 12 bytes.
        this.roomId = ByteUtils.readInt(data, 0);
        this.userIdx = ByteUtils.readInt(data, 4);
        this.rank = ByteUtils.readInt(data, 8);
    }

    public int getRank() {
        return rank;
    }

    public int getRoomId() {
        return roomId;
    }

    public int getUserIdx() {
        return userIdx;
    }

    @Override
    public String toString() {
        return "HotRank{" + " roomId=" + roomId + ", userIdx=" + userIdx + ", rank=" + rank +
                '}';
    }
}
