package com.zalveren.miaolive.model.event;

/**
 * One tick of a task countdown: the timer (task) id, the seconds left and the total.
 */
public class EventTimerTimeChange {

    private int id;
    private int currentTime;
    private int totalTime;

    public EventTimerTimeChange(int id, int currentTime, int totalTime) {
        this.id = id;
        this.currentTime = currentTime;
        this.totalTime = totalTime;
    }

    public int getId() {
        return id;
    }

    public int getCurrentTime() {
        return currentTime;
    }
}
