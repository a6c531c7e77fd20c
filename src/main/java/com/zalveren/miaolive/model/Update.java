/*
 * Holds three update values, a force flag as an int, an Android download url and an update text,
 * with getters and setters that store values unchecked.
 */
package com.zalveren.miaolive.model;

/**
 * desc 版本更新时服务器返回的数据
 */
public class Update {

    /**
     * An int, not a boolean; this class gives its values no meaning and passes them through
     * unchanged.
     */
    private int isForceUpdate;
    private String androidUrl;
    private String updateInfo;

    public int getIsForceUpdate() {
        return isForceUpdate;
    }

    public void setIsForceUpdate(int isForceUpdate) {
        this.isForceUpdate = isForceUpdate;
    }

    public String getAndroidUrl() {
        return androidUrl;
    }

    public void setAndroidUrl(String androidUrl) {
        this.androidUrl = androidUrl;
    }

    public String getUpdateInfo() {
        return updateInfo;
    }

    public void setUpdateInfo(String updateInfo) {
        this.updateInfo = updateInfo;
    }
}
