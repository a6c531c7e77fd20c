package com.zalveren.miaolive.model;

import com.google.gson.annotations.SerializedName;

/**
 * The barrage limit the socket sends as JSON: while it is on, the barrage input shows content as
 * its hint.
 */
public class BarrageLimit {

    @SerializedName("islimit")
    private int limit;
    private String content;

    /**
     * Only the value 1 counts as on.
     */
    public boolean isLimit() {
        return limit == 1;
    }

    public String getContent() {
        return content;
    }
}
