package com.zalveren.miaolive.model;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * A splash-screen ad. With no link, a room id other than 0 opens that anchor's room.
 */
public class SplashAd implements Serializable {

    private String title;
    private String link;
    private String bigPic;
    @SerializedName("roomid")
    private int roomId;
    @SerializedName("serverid")
    private int serverId;
    @SerializedName("useridx")
    private int userIdx;

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    /**
     * The ad image; the splash list comes from the same Living/GetAD reply as AdInfo.
     */
    public String getBigPic() {
        return bigPic;
    }

    public int getRoomId() {
        return roomId;
    }

    public int getServerId() {
        return serverId;
    }

    public int getUserIdx() {
        return userIdx;
    }
}
