package com.zalveren.miaolive.model.mytask;

/**
 * A task group: its type number and the title the server gave it.
 */
public class TaskType {

    private int type;
    private String title;

    public TaskType(int type, String title) {
        this.type = type;
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }
}
