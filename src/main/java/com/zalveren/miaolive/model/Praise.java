/*
 * Praise record mapped from JSON by Gson, with the keys uidx, cDate and isread bound through
 * SerializedName. String fields are kept in Base64, and each getter decodes its field with NO_WRAP
 * into a platform-charset string. Setters store their argument as given, and toString prints the
 * decoded values.
 */
package com.zalveren.miaolive.model;

import android.util.Base64;

import com.google.gson.annotations.SerializedName;

public class Praise {

    @SerializedName("uidx")
    private int idx;
    @SerializedName("cDate")
    private String date;
    private int vid;
    private String nickName;
    private String comment;
    private String videoPicUrl;
    @SerializedName("isread")
    private int isRead;

    public int getIdx() {
        return idx;
    }

    public void setIdx(int idx) {
        this.idx = idx;
    }

    public String getDate() {
        return getDecode(date);
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getVid() {
        return vid;
    }

    public void setVid(int vid) {
        this.vid = vid;
    }

    public String getNickName() {
        return getDecode(nickName);
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getComment() {
        return getDecode(comment);
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getVideoPicUrl() {
        return getDecode(videoPicUrl);
    }

    public void setVideoPicUrl(String videoPicUrl) {
        this.videoPicUrl = videoPicUrl;
    }

    /**
     * True only when the stored value is exactly 1.
     */
    public boolean isRead() {
        return isRead == 1;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    /**
     * Decodes on every call without caching, so repeated getter calls repeat the work. For
     * example, "b2s=" gives "ok".
     */
    private String getDecode(String data) {
        byte[] decode = Base64.decode(data, Base64.NO_WRAP);
        return new String(decode);
    }

    @Override
    public String toString() {
        return "Praise{" +
                "idx=" + idx +
                ", vid=" + vid +
                ", nickName='" + getNickName() + '\'' +
                ", comment='" + getComment() + '\'' +
                ", videoPicUrl='" + getVideoPicUrl() + '\'' +
                ", date='" + getDate() + '\'' +
                ", isRead=" + isRead +
                '}';
    }
}
