/*
 * Callback with no arguments, invoked to signal that an action happened.
 */
package com.zalveren.miaolive.callback;

public interface ActionCallback {
    void onAction();
}
