/*
 * Callback that carries a single integer value to its listener.
 */
package com.zalveren.miaolive.callback;

public interface IntCallback {
    void onIntValue(int value);
}
