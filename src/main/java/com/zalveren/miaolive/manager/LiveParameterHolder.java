/*
 * Lazily created single holder that keeps the most recently set LiveParameter. Each call to
 * setLiveParameter replaces the previous value.
 */
package com.zalveren.miaolive.manager;

import com.zalveren.miaolive.model.LiveParameter;

public class LiveParameterHolder {

   private  LiveParameter liveParameter;

    private static LiveParameterHolder instance;

    public LiveParameterHolder() {
    }

    /**
     * Double-checked lazy creation. The lock is taken on the AppConfigManager class object rather
     * than on this class.
     */
    public static LiveParameterHolder getInstance() {
        if (instance == null) {
            synchronized (AppConfigManager.class) {
                if (instance == null) {
                    instance = new LiveParameterHolder();
                }
            }
        }
        return instance;
    }

    public void setLiveParameter(LiveParameter liveParameter) {
        this.liveParameter = liveParameter;
    }


}
