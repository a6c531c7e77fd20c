package com.zalveren.miaolive.model;

import java.util.List;

/**
 * One page of the users the user follows: counts is the number of users followed.
 */
public class FollowMe {

    private int counts;
    private List<Fans> list;

    public int getCounts() {
        return counts;
    }

    public List<Fans> getList() {
        return list;
    }
}
