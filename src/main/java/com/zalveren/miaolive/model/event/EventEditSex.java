package com.zalveren.miaolive.model.event;

/**
 * The user's new gender, 1 for male.
 */
public class EventEditSex {

    private int gender;

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }
}
