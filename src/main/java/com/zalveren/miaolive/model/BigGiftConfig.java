package com.zalveren.miaolive.model;

import java.util.List;

/**
 * Where the big-gift animations come from: the config file URL, the folder URL the
 * files in giftRange are fetched from, and the version that decides whether to fetch again.
 */
public class BigGiftConfig {

    private int version;
    private String config;
    private String path;
    private List<String> giftRange;

    public int getVersion() {
        return version;
    }

    public String getConfig() {
        return config;
    }

    public String getPath() {
        return path;
    }

    public List<String> getGiftRange() {
        return giftRange;
    }
}
