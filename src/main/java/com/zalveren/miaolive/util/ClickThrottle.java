/*
 * One static timestamp shared by all callers marks a click as fast when it comes within 1000 ms of
 * the last accepted click.
 */
package com.zalveren.miaolive.util;

/**
 * 连点管理，两次点击在一秒之内则判定为连续操作
 *
 */
public class ClickThrottle {

    private static long lastClickTime;

    public static boolean isFastClick() {
        long time = System.currentTimeMillis();
        if (time - lastClickTime < 1000) {
            return true;
        }
        // Only accepted clicks move the timestamp: clicks at 0, 600 and 1100 ms give false, true,
        // false.
        lastClickTime = time;
        return false;
    }


}
