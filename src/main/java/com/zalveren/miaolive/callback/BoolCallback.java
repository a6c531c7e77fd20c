/*
 * Callback reporting a boolean selected state after a toggle.
 */
package com.zalveren.miaolive.callback;

public interface BoolCallback {
    void onToggle(boolean selected);
}
