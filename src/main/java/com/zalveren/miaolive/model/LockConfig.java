package com.zalveren.miaolive.model;

/**
 * The ranges a host may ask for to open a locked room: in coins or in gifts.
 */
public class LockConfig {

    private int coinMin;
    private int coinMax;
    private int giftMin;
    private int giftMax;

    public int getCoinMin() {
        return coinMin;
    }

    public int getCoinMax() {
        return coinMax;
    }

    public int getGiftMin() {
        return giftMin;
    }

    public int getGiftMax() {
        return giftMax;
    }
}
