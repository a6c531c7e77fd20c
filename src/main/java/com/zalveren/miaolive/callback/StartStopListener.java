package com.zalveren.miaolive.callback;

/**
 * 开始结束回调
 */

public interface StartStopListener {
    /**
     * Paired callbacks: onUnpackStart when the red packet unpacking begins, onUnpackStop when it
     * ends. (Not onStart/onStop: the listener is a DialogFragment, whose lifecycle has those.)
     */
    void onUnpackStart();

    void onUnpackStop();
}
