package com.zalveren.miaolive.model.event;

/**
 * Asks the home screen to show a tab.
 */
public class EventTab {

    private int tabId;

    public EventTab(int tabId) {
        this.tabId = tabId;
    }

    public int getTabId() {
        return tabId;
    }
}
