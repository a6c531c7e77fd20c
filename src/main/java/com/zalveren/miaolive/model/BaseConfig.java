package com.zalveren.miaolive.model;

/**
 * One remote switch of AppConfig.liveConfig: its id (SwitchId) and its value text.
 */
public class BaseConfig {

    private int id;
    private String data;

    public int getId() {
        return id;
    }

    public String getData() {
        return data;
    }
}
