/*
 * Callback with no arguments that signals some work is complete.
 */
package com.zalveren.miaolive.callback;

public interface DoneCallback {
    void onDone();
}
