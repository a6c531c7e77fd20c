package com.zalveren.miaolive.model;

import java.util.List;

/**
 * One page of the newest anchors.
 */
public class LatestList {

    private int totalPage;
    private List<Anchor> list;

    public int getTotalPage() {
        return totalPage;
    }

    public List<Anchor> getList() {
        return list;
    }
}
