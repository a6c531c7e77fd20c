package com.zalveren.miaolive.model;

/**
 * Tells the video player what to do: 1 stops it, 2 pauses it.
 */
public class Action {

    private int action;

    public int getAction() {
        return action;
    }
}
