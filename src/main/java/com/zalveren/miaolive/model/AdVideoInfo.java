/*
 * Serializable holder for a list of ad videos, two counts, and the positions of the video being
 * watched and of the one watched before.
 */
package com.zalveren.miaolive.model;

import java.io.Serializable;
import java.util.List;

public class AdVideoInfo implements Serializable {
    private int wcount;
    private int counts;
    private List<SingleADVideo> List;
    private int currentWatchIndex;//当前正在观看的视频下标
    /**
     * Starts at -1, outside any list index, while currentWatchIndex starts at 0, the first entry.
     */
    private int lastWatchIndex = -1;//上一次观看

    public int getWcount() {
        return wcount;
    }

    public void setWcount(int wcount) {
        this.wcount = wcount;
    }

    public int getCounts() {
        return counts;
    }

    public void setCounts(int counts) {
        this.counts = counts;
    }

    public List<SingleADVideo> getList() {
        return List;
    }

    /**
     * Stores the reference passed in, so later changes to that list show through getList.
     */
    public void setList(List<SingleADVideo> list) {
        List = list;
    }

    public int getCurrentWatchIndex() {
        return currentWatchIndex;
    }

    public void setCurrentWatchIndex(int currentWatchIndex) {
        this.currentWatchIndex = currentWatchIndex;
    }

    public int getLastWatchIndex() {
        return lastWatchIndex;
    }

    public void setLastWatchIndex(int lastWatchIndex) {
        this.lastWatchIndex = lastWatchIndex;
    }

    /**
     * One ad video entry: an address and the integer fields vtype, number and vnum. It is
     * Serializable too, because serializing the outer object writes each list entry.
     */
    public static class SingleADVideo implements Serializable{
        private int vtype;
        private int number;
        private int vnum;
        private String url;

        public int getVtype() {
            return vtype;
        }

        public void setVtype(int vtype) {
            this.vtype = vtype;
        }

        public int getNumber() {
            return number;
        }

        public void setNumber(int number) {
            this.number = number;
        }

        public int getVnum() {
            return vnum;
        }

        public void setVnum(int vnum) {
            this.vnum = vnum;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
