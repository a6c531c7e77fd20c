package com.zalveren.miaolive.model.event;

/**
 * The user's new fan count.
 */
public class EventEditFans {

    private int num;

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
