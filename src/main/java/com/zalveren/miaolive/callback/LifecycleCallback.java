package com.zalveren.miaolive.callback;

/**
 * 回调初始化、暂停、释放资源
 */

public interface LifecycleCallback {

    /**
     * Init, release and pause hooks; pause is named onPause2 as it stands.
     */
    void onInit();

    void onRelease();

    void onPause2();
}
