package com.zalveren.miaolive.model;

import java.util.List;

/**
 * One page of anchors found by city.
 */
public class SearchCityData {

    private int totalPage;
    private List<CityAnchor> list;

    public int getTotalPage() {
        return totalPage;
    }

    public List<CityAnchor> getList() {
        return list;
    }
}
