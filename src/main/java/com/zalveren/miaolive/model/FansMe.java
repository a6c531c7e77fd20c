package com.zalveren.miaolive.model;

import java.util.List;

/**
 * One page of the user's fans: counts is the number of pages, totalNum the number of fans.
 */
public class FansMe {

    private int counts;
    private int totalNum;
    private List<Fans> list;

    public int getCounts() {
        return counts;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public List<Fans> getList() {
        return list;
    }
}
