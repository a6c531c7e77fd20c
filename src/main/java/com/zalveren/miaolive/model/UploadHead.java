package com.zalveren.miaolive.model;

import com.google.gson.annotations.SerializedName;

/**
 * The picture URLs of an uploaded head photo.
 */
public class UploadHead {

    @SerializedName("smallpic")
    private String smallPic;
    @SerializedName("bigpic")
    private String bigPic;

    public String getSmallPic() {
        return smallPic;
    }

    public String getBigPic() {
        return bigPic;
    }
}
