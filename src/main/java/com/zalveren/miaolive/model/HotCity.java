package com.zalveren.miaolive.model;

/**
 * A city offered as a search chip.
 */
public class HotCity {

    private String position;

    public String getPosition() {
        return position;
    }
}
