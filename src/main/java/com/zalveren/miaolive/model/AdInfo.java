package com.zalveren.miaolive.model;

import com.google.gson.annotations.SerializedName;

/**
 * A banner ad of the home lists. A room id other than 0 opens that anchor's room; else
 * the link is opened. cutTime is the banner's turn interval in seconds.
 */
public class AdInfo {

    private int id;
    private String name;
    private String title;
    private String link;
    private int type;
    @SerializedName("cuttime")
    private int cutTime;
    @SerializedName("roomid")
    private int roomId;
    @SerializedName("serverid")
    private int serverId;
    @SerializedName("useridx")
    private int userIdx;
    @SerializedName("smallpic")
    private String smallPic;
    @SerializedName("bigpic")
    private String bigPic;
    private String flv;
    private String gps;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public int getType() {
        return type;
    }

    public int getCutTime() {
        return cutTime;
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

    public String getSmallPic() {
        return smallPic;
    }

    public String getBigPic() {
        return bigPic;
    }

    public String getFlv() {
        return flv;
    }

    public String getGps() {
        return gps;
    }
}
