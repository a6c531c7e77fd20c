package com.zalveren.miaolive.callback;

/**
 * 开始结束回调
 */

public interface StartStopListener {
    /**
     * Paired callbacks: onStart when the operation begins, onStop when it ends.
     */
    void onStart();

    void onStop();
}
