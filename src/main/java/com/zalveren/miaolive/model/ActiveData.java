package com.zalveren.miaolive.model;

/**
 * An activity (campaign) of the discovery lists: state 1 and 2 are the running and the
 * ended one, stateName is the server's label for the state.
 */
public class ActiveData {

    private String name;
    private String picture;
    private int state;
    private String stateName;
    private String activeURL;

    public String getName() {
        return name;
    }

    public String getPicture() {
        return picture;
    }

    public int getState() {
        return state;
    }

    public String getStateName() {
        return stateName;
    }

    public String getActiveURL() {
        return activeURL;
    }
}
