package com.zalveren.miaolive.model.mytask;

/**
 * A task was accomplished; type is the task id whose reward may be requested.
 */
public class Accomplish {

    private int type;

    public int getType() {
        return type;
    }
}
