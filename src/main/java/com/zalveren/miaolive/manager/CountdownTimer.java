/*
 * Counts down whole seconds on a background Timer and reports each tick to a listener, one
 * countdown at a time through a shared singleton. start stores the tag and totals and schedules a
 * task every second after a one-second delay; the task lowers remaining, stops itself at zero, and
 * hands tag, remaining, total and a finished flag to the listener.
 */
package com.zalveren.miaolive.manager;

import java.util.Timer;
import java.util.TimerTask;

public class CountdownTimer {

    private static CountdownTimer instance;
    private int tag;// 标签
    private int total;// 总时间
    private int remaining;// 剩余时间
    private boolean running;
    private Timer timer;
    private TimerTask task;

    private CountdownTimer() {
    }

    public static CountdownTimer getInstance() {
        if (instance == null) {
            synchronized (CountdownTimer.class) {
                instance = new CountdownTimer();
            }
        }
        return instance;
    }

    /**
     * 开始倒计时
     *
     * @param tag      标签
     * @param seconds  总时间(秒)
     * @param listener 回调
     */
    public void start(int tag, int seconds, final TickListener listener) {
        // A second start while one runs is ignored, keeping the first tag and listener.
        if (running) return;
        running = true;
        this.tag = tag;
        this.total = seconds;
        remaining = seconds;
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                remaining--;
                // total is copied before stop() resets it to 0, so the last tick still reports the
                // real total; start(t, 3, l) gives ticks (2,3,false), (1,3,false), (0,3,true).
                int totalTime = total;
                // With seconds of 0 or less, remaining goes negative on the first tick, never
                // equals 0, and ticks continue until stop() is called.
                if (remaining == 0) {
                    running = false;
                    stop();
                }
                if (listener != null) {
                    // onTick runs on the Timer's background thread, not the UI thread.
                    listener.onTick(CountdownTimer.this.tag, remaining, totalTime, remaining == 0);
                }
            }
        };
        timer.schedule(task, 1000, 1000);
    }

    public void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
        running = false;
        total = 0;
    }

    public interface TickListener {
        void onTick(int tag, int remaining, int total, boolean finished);
    }

}
