/*
 * Holds shared ad-video state for the process: the latest AdVideoInfo plus two flags, whether the
 * ad was shown and whether ads are enabled. getInstance creates the holder lazily with
 * double-checked locking. The fields themselves are plain and are read and written without a lock.
 */
package com.zalveren.miaolive.manager;

import com.zalveren.miaolive.model.AdVideoInfo;

public class AdVideoHolder {

    private static AdVideoHolder instance;

    private AdVideoHolder() {}

    private AdVideoInfo adVideoInfo;
    private boolean adShown = false;
    /**
     * Starts true, so ads count as enabled until setAdEnabled(false) is called.
     */
    private boolean adEnabled = true;

    public static AdVideoHolder getInstance() {
        if (instance == null) {
            synchronized (AdVideoHolder.class) {
                if (instance == null) {
                    instance = new AdVideoHolder();
                }
            }
        }
        return instance;
    }

    public void setAdVideoInfo(AdVideoInfo adVideoInfo) {
        this.adVideoInfo = adVideoInfo;
    }

    public AdVideoInfo getAdVideoInfo() {
        return adVideoInfo;
    }

    public boolean isAdShown() {
        return adShown;
    }

    public void setAdShown(boolean adShown) {
        this.adShown = adShown;
    }

    public boolean isAdEnabled() {
        return adEnabled;
    }

    public void setAdEnabled(boolean adEnabled) {
        this.adEnabled = adEnabled;
    }
}
