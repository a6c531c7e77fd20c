package com.zalveren.miaolive.callback;

/**
 * call back with nothing
 */

public interface EmptyCallback {
    /**
     * Single-method callback with no arguments; it carries no data at all.
     */
    void onEmpty();
}
