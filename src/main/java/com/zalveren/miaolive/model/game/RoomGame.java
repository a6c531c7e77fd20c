/*
 * Decodes a room game record from a byte buffer and compares records by sender and game ID.
 * fromIdx and gameId are read once in the constructor, and only isLoadSuccess changes afterwards.
 */
package com.zalveren.miaolive.model.game;

import com.zalveren.miaolive.util.ByteUtils;

public class RoomGame {
    private int fromIdx;
    private int gameId;
    private String url;

    private boolean isLoadSuccess;

    public RoomGame(byte[] data) {
        fromIdx = ByteUtils.readInt(data, 0);
        gameId = ByteUtils.readInt(data, 4);

        // A zero gameId leaves url null; any other value reads a 128-byte string starting at
        // offset 8.
        if (gameId != 0)
            url = ByteUtils.readString(data, 8, 128);
    }

    public int getFromIdx() {
        return fromIdx;
    }

    public int getGameId() {
        return gameId;
    }

    /**
     * Negative IDs also count as no game room, even though a URL was read for them.
     */
    public boolean isGameRoom() {
        return gameId > 0;
    }

    public String getUrl() {
        return url;
    }

    public boolean isLoadSuccess() {
        return isLoadSuccess;
    }

    public void setLoadSuccess(boolean loadSuccess) {
        isLoadSuccess = loadSuccess;
    }

    /**
     * url and isLoadSuccess are ignored, so two records from the same sender for the same game
     * compare equal even if only one of them has loaded.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RoomGame roomGame = (RoomGame) o;
        return roomGame.getFromIdx() == getFromIdx()
                && roomGame.getGameId() == getGameId();
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals; for example, fromIdx 2 and gameId 5 give 31*2+5 =
        // 67.
        int result = fromIdx;
        result = 31 * result + gameId;
        return result;
    }
}
