/*
 * Holds one ad entry in two ways: Gson fills it from the server's JSON, and the Parcelable methods
 * carry it between Android components. Getters are the only way out and there are no setters, so
 * the fields are set only by Gson or by the Parcel constructor.
 */
package com.zalveren.miaolive.model.mytask;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * An ad slot in the anchor lists. Its target is a room (roomid not 0), else a game (gameid not
 * 0), else a web link. loopStatus 0 places each ad at its own position; 1 repeats the ads every
 * position anchors. Parcelled as part of an Anchor.
 */
public class Advertisement implements Parcelable {

    /**
     * Without annotations, Gson binds each of these to the JSON key of exactly the same name, so
     * renaming a field breaks that binding.
     */
    private int id;
    private String adTitle;
    private String adContent;
    private String adLink;
    private String adType;
    /**
     * The JSON keys are lower case, so the annotations map smallpic and bigpic onto the camel-case
     * fields.
     */
    @SerializedName("smallpic")
    private String smallPic;
    @SerializedName("bigpic")
    private String bigPic;
    private int roomid;
    private int useridx;
    private int serverid;
    private int gameid;
    private int position;
    private int loopStatus;

    /**
     * A no-arg constructor that Gson can use to build an instance before it sets the fields.
     */
    public Advertisement() {
    }

    /**
     * Reads in the order writeToParcel writes.
     */
    protected Advertisement(Parcel in) {
        // Must mirror writeToParcel: one int, six strings, then six ints. Changing the order on
        // only one side shifts every later value into the wrong field.
        id = in.readInt();
        adTitle = in.readString();
        adContent = in.readString();
        adLink = in.readString();
        adType = in.readString();
        smallPic = in.readString();
        bigPic = in.readString();
        roomid = in.readInt();
        useridx = in.readInt();
        serverid = in.readInt();
        gameid = in.readInt();
        position = in.readInt();
        loopStatus = in.readInt();
    }

    /**
     * Android finds this field by the name CREATOR when it rebuilds an Advertisement from a
     * parcel.
     */
    public static final Creator<Advertisement> CREATOR = new Creator<Advertisement>() {
        @Override
        public Advertisement createFromParcel(Parcel in) {
            return new Advertisement(in);
        }

        @Override
        public Advertisement[] newArray(int size) {
            return new Advertisement[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 says the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(adTitle);
        dest.writeString(adContent);
        dest.writeString(adLink);
        dest.writeString(adType);
        dest.writeString(smallPic);
        dest.writeString(bigPic);
        dest.writeInt(roomid);
        dest.writeInt(useridx);
        dest.writeInt(serverid);
        dest.writeInt(gameid);
        dest.writeInt(position);
        dest.writeInt(loopStatus);
    }

    public int getId() {
        return id;
    }

    public String getAdTitle() {
        return adTitle;
    }

    public String getAdContent() {
        return adContent;
    }

    public String getAdLink() {
        return adLink;
    }

    public String getAdType() {
        return adType;
    }

    public String getSmallPic() {
        return smallPic;
    }

    public String getBigPic() {
        return bigPic;
    }

    public int getRoomid() {
        return roomid;
    }

    public int getUseridx() {
        return useridx;
    }

    public int getServerid() {
        return serverid;
    }

    public int getGameid() {
        return gameid;
    }

    public int getPosition() {
        return position;
    }

    public int getLoopStatus() {
        return loopStatus;
    }
}
