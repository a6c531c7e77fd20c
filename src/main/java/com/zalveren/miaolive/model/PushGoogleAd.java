/*
 * Holds a user index and a result code, decoded from ints at offsets 0 and 4 of a byte buffer. The
 * useridx annotation also names the key for Gson.
 */
package com.zalveren.miaolive.model;

import com.google.gson.annotations.SerializedName;
import com.zalveren.miaolive.util.ByteUtils;

public class PushGoogleAd {

    @SerializedName("useridx")
    private int userIdx;
    private int ret;


    public int getUserIdx() {
        return userIdx;
    }

    public void setUserIdx(int userIdx) {
        this.userIdx = userIdx;
    }

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }


    /**
     * The only constructor, so code that calls it must supply a buffer holding 8 bytes.
     */
    public PushGoogleAd(byte[] buffer) {
        userIdx = ByteUtils.readInt(buffer, 0);
        ret = ByteUtils.readInt(buffer, 4);
    }
}
