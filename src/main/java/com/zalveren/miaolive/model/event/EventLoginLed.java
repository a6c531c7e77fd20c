package com.zalveren.miaolive.model.event;

/**
 * The user's led (room role level) as seen in the current room.
 */
public class EventLoginLed {

    private int led;

    public int getLed() {
        return led;
    }

    public void setLed(int led) {
        this.led = led;
    }
}
