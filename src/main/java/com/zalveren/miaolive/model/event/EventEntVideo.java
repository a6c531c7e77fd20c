/*
 * Carries a list of VideoInfo items together with a flag telling the receiver whether the list is
 * a refresh. Both values are set by the constructor and can be replaced later through the setters.
 */
package com.zalveren.miaolive.model.event;

import com.zalveren.miaolive.model.VideoInfo;

import java.util.List;

public class EventEntVideo {

    private boolean isRefresh;
    List<VideoInfo> mList;

    public EventEntVideo(List<VideoInfo> list, boolean isRefresh) {
        this.mList = list;
        this.isRefresh = isRefresh;
    }

    public List<VideoInfo> getmList() {
        return mList;
    }

    public void setmList(List<VideoInfo> mList) {
        this.mList = mList;
    }

    public boolean isRefresh() {
        return isRefresh;
    }

    public void setRefresh(boolean refresh) {
        isRefresh = refresh;
    }
}
