package com.zalveren.miaolive.model.event;

/**
 * Opens a profile editor: "edit_action_sign" or "edit_action_nick".
 */
public class EventEditAction {

    private String action;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
