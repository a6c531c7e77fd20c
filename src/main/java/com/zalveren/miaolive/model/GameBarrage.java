package com.zalveren.miaolive.model;

import java.io.Serializable;

/**
 * A game winner, from the game web page: nickname, photo, the prize name and the coins won.
 */
public class GameBarrage implements Serializable {

    private String nickname;
    private String photo;
    private String name;
    private String coin;

    public String getNickname() {
        return nickname;
    }

    public String getPhoto() {
        return photo;
    }

    public String getName() {
        return name;
    }

    public String getCoin() {
        return coin;
    }
}
