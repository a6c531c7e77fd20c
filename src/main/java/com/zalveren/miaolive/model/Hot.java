package com.zalveren.miaolive.model;

import java.util.List;

/**
 * One page of the hot anchor list.
 */
public class Hot {

    private int totalPage;
    private List<Anchor> list;

    public int getTotalPage() {
        return totalPage;
    }

    public List<Anchor> getList() {
        return list;
    }
}
