/*
 * Callback with no arguments, fired when its trigger condition occurs.
 */
package com.zalveren.miaolive.callback;

public interface TriggerCallback {
    void onTrigger();
}
