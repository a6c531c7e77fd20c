/*
 * Decodes a watch task from bytes, reading the task ID at offset 0 and the watch time at offset 4,
 * the reverse of the field order. Both values can be overwritten later through the setters.
 */
package com.zalveren.miaolive.model.mytask;

import com.zalveren.miaolive.util.ByteUtils;

/**
 * 观看vj任务
 */
public class WatchVJTask {
    private int watchTime;
    private int taskId;

    public WatchVJTask(byte[] data) {
        taskId = ByteUtils.readInt(data, 0);
        watchTime = ByteUtils.readInt(data, 4);
    }

    public void setWatchTime(int watchTime) {
        this.watchTime = watchTime;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public int getWatchTime() {
        return watchTime;
    }

    public int getTaskId() {
        return taskId;
    }
}
