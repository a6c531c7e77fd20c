/*
 * One cell of the overseas anchor list. It is either a real anchor read from JSON, or an ad slot
 * once setAdvertisement gives it a non-null Advertisement. The JSON fields have getters only.
 * advertisement is the one field with a setter, so it is the only value that can change after
 * parsing.
 */
package com.zalveren.miaolive.model;

import com.google.gson.annotations.SerializedName;
import com.zalveren.miaolive.model.mytask.Advertisement;

/**
 * An anchor of the overseas lists, with the same JSON keys as Anchor. A non-null advertisement
 * marks an ad slot rather than a real anchor.
 */
public class TwAnchor {

    @SerializedName("useridx")
    private int userIdx;
    @SerializedName("nickname")
    private String nickName;
    private String familyName;
    @SerializedName("smallpic")
    private String smallPic;
    @SerializedName("bigpic")
    private String bigPic;
    @SerializedName("starlevel")
    private int starLevel;
    @SerializedName("gameid")
    private int gameId;
    /**
     * The stream address is read from key flv, the same key CityAnchor keeps under the name flv.
     */
    @SerializedName("flv")
    private String videoUrl;
    @SerializedName("roomid")
    private int roomId;
    @SerializedName("serverid")
    private int serverId;
    /**
     * gps, isSign, isLive, familyName and content have no SerializedName, so their JSON keys must
     * match these field names exactly.
     */
    private String gps;
    private int isSign;
    @SerializedName("islock")
    private int isLock;
    @SerializedName("allnum")
    private int allNum;
    private int isLive;
    private String content;

    /**
     * Has no SerializedName and is set only through setAdvertisement. While it stays null,
     * isAdvertisement treats the entry as a real anchor.
     */
    private Advertisement advertisement;

    public int getUserIdx() {
        return userIdx;
    }

    public String getNickName() {
        return nickName;
    }

    public String getFamilyName() {
        return familyName;
    }

    public String getSmallPic() {
        return smallPic;
    }

    public String getBigPic() {
        return bigPic;
    }

    public int getStarLevel() {
        return starLevel;
    }

    public int getGameId() {
        return gameId;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public int getRoomId() {
        return roomId;
    }

    public int getServerId() {
        return serverId;
    }

    public String getGps() {
        return gps;
    }

    public int getIsSign() {
        return isSign;
    }

    public int getIsLock() {
        return isLock;
    }

    public int getAllNum() {
        return allNum;
    }

    /**
     * 1 while the anchor is live.
     */
    public int isLive() {
        // Returns an int, not a boolean, despite the "is" name, so callers compare it with 1.
        return isLive;
    }

    public String getContent() {
        return content;
    }

    public Advertisement getAdvertisement() {
        return advertisement;
    }

    public boolean isAdvertisement() {
        // True exactly when an Advertisement is set. Passing null to setAdvertisement turns the
        // entry back into an anchor.
        return advertisement != null;
    }

    public void setAdvertisement(Advertisement advertisement) {
        this.advertisement = advertisement;
    }
}
