package com.zalveren.miaolive.model.event;

/**
 * Switches the anchor lists between the large and the small layout.
 */
public class EventLargeMode {

    private boolean largeMode;

    public EventLargeMode(boolean largeMode) {
        this.largeMode = largeMode;
    }

    public boolean isLargeMode() {
        return largeMode;
    }
}
