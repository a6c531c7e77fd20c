package com.zalveren.miaolive.model.event;

/**
 * Outcome of a share: the share type and "success", "fail" or "cancel".
 */
public class EventShare {

    private String type;
    private String result;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
