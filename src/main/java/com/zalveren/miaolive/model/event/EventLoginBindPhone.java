package com.zalveren.miaolive.model.event;

/**
 * Whether the logged-in account has a bound phone.
 */
public class EventLoginBindPhone {

    private boolean isBindPhone;

    public boolean isBindPhone() {
        return isBindPhone;
    }

    public void setIsBindPhone(boolean isBindPhone) {
        this.isBindPhone = isBindPhone;
    }
}
