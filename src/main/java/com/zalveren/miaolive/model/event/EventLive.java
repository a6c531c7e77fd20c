/*
 * Carries one action code, normally one of the SWITCH_ constants, plus an optional effects flag.
 * The one-argument constructor leaves isShowEffects false.
 */
package com.zalveren.miaolive.model.event;

public class EventLive {
    /**
     * The six codes run consecutively from 0x110 to 0x115; only the value passed to a constructor
     * is stored.
     */
    public static final int SWITCH_CAMERA = 0x110;
    public static final int SWITCH_AUDIO = 0x111;
    public static final int SWITCH_LIGHT = 0x112;
    public static final int SWITCH_EFFECTS = 0x113;
    public static final int SWITCH_BEAUTY = 0x114;
    public static final int SWITCH_BEAUTY_DIS = 0x115;

    private int action;
    private boolean isShowEffects;

    public boolean isShowEffects() {
        return isShowEffects;
    }

    public EventLive(int action) {
        this.action = action;
    }

    public EventLive(int action, boolean isShowEffects) {
        this.action = action;
        this.isShowEffects = isShowEffects;
    }

    public int getAction() {
        return action;
    }
}
