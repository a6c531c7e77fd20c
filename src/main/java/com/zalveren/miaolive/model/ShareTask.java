/*
 * Filled through setters from socket data. Only sharedCount and totalCount can be read back, so
 * nextShareTime and result are stored but this class never exposes them.
 */
package com.zalveren.miaolive.model;

/**
 * Progress of the share task, from the socket.
 */
public class ShareTask {

    private int sharedCount;
    private int totalCount;
    private int nextShareTime;
    private int result;

    public int getSharedCount() {
        return sharedCount;
    }

    public void setSharedCount(int sharedCount) {
        this.sharedCount = sharedCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setNextShareTime(int nextShareTime) {
        this.nextShareTime = nextShareTime;
    }

    public void setResult(int result) {
        this.result = result;
    }
}
