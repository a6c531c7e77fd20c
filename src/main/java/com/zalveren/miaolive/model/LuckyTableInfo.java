/*
 * Mutable holder for a lucky wheel's settings, filled through setters. values holds the wheel's
 * entries as text.
 */
package com.zalveren.miaolive.model;

import java.util.List;

/**
 * A lucky wheel: its title, its values, the table type and how it is shown.
 */
public class LuckyTableInfo {

    private int tableType;
    private int showType;
    private String title;
    private List<String> values;

    public int getTableType() {
        return tableType;
    }

    public void setTableType(int tableType) {
        this.tableType = tableType;
    }

    public int getShowType() {
        return showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<String> getValues() {
        return values;
    }

    /**
     * Stores the caller's list by reference, with no copy, so later changes to that list show up
     * here.
     */
    public void setValues(List<String> values) {
        this.values = values;
    }
}
