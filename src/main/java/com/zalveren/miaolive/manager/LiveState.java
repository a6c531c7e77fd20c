/*
 * Single shared record of live-playback state: a count plus paused and muted flags. Each field is
 * read and written through a plain getter and setter with no checks, so count accepts any int,
 * including negative values.
 */
package com.zalveren.miaolive.manager;

public class LiveState {

    private int count;
    private boolean paused;

    private boolean muted;

    private static LiveState instance;

    /**
     * The private constructor makes getInstance the only way to obtain the object.
     */
    private LiveState() {
    }

    /**
     * Double-checked lazy creation locked on this class, so concurrent first callers get the same
     * object.
     */
    public static LiveState getInstance() {
        if (instance == null) {
            synchronized (LiveState.class) {
                if (instance == null) {
                    instance = new LiveState();
                }
            }
        }
        return instance;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public boolean getMuted() {
        return muted;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public boolean isPaused() {
        return paused;
    }


    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }


}
