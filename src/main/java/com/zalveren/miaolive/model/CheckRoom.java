package com.zalveren.miaolive.model;

/**
 * The anchor's own room as the server knows it: room id, server id (id), voice mode and
 * whether it is a game room (isGame 1).
 */
public class CheckRoom {

    private int roomId;
    private int id;
    private int theVoice;
    private int isGame;

    public int getRoomId() {
        return roomId;
    }

    public int getId() {
        return id;
    }

    public int getTheVoice() {
        return theVoice;
    }

    public int getIsGame() {
        return isGame;
    }
}
