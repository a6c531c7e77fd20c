package com.zalveren.miaolive.model.mytask;

/**
 * A task reward: type is the task id (0 for the daily sign-in, 4 for watching an ad) and coin
 * the coins granted.
 */
public class Reward {

    private int type;
    private int coin;

    public Reward(int type, int coin) {
        this.type = type;
        this.coin = coin;
    }

    public int getType() {
        return type;
    }

    public int getCoin() {
        return coin;
    }
}
