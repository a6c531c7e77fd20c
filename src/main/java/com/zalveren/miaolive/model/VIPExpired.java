package com.zalveren.miaolive.model;

/**
 * A VIP expiry notice: days left and level (0 and 0 once expired); notify marks it as
 * still to be shown.
 */
public class VIPExpired {

    private int day;
    private int level;
    private boolean notify;

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public boolean isNotify() {
        return notify;
    }

    public void setNotify(boolean notify) {
        this.notify = notify;
    }
}
