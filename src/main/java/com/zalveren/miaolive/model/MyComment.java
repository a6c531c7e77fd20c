/*
 * Comment record mapped from JSON by Gson, whose SerializedName annotations bind server keys such
 * as uidx, cDate, isread, replycomment and headphoto to readable field names. Text fields are
 * stored as received, in Base64, and each getter decodes its field on every call. Setters store
 * their argument unchanged, so they expect already-encoded text. toString builds its output from
 * the decoding getters. The class is Serializable.
 */
package com.zalveren.miaolive.model;

import android.util.Base64;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MyComment implements Serializable {

    private int cid;
    @SerializedName("uidx")
    private int idx;

    private int vid;
    private String nickName;
    private String comment;
    private String videoPicUrl;
    @SerializedName("cDate")
    private String date;
    /**
     * Plain int, returned as stored without Base64 decoding.
     */
    private int identify;
    @SerializedName("isread")
    private int isRead;

    @SerializedName("replycomment")
    private String replyComment;
    @SerializedName("headphoto")
    private String headPhoto;

    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public int getVid() {
        return vid;
    }

    public void setVid(int vid) {
        this.vid = vid;
    }

    public int getIdx() {
        return idx;
    }

    public void setIdx(int idx) {
        this.idx = idx;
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

    /**
     * The date is Base64 like the other text fields, so it is decoded to text, not parsed as a
     * date.
     */
    public String getDate() {
        return getDecode(date);
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getHeadPhoto() {
        return getDecode(headPhoto);
    }

    public void setHeadPhoto(String headPhoto) {
        this.headPhoto = headPhoto;
    }

    public int getIdentify() {
        return identify;
    }

    public void setIdentify(int identify) {
        this.identify = identify;
    }

    /**
     * Only the stored value 1 counts as read; 0 and any other value give false.
     */
    public boolean isRead() {
        return isRead == 1;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public String getVideoPicUrl() {
        return getDecode(videoPicUrl);
    }

    public void setVideoPicUrl(String videoPicUrl) {
        this.videoPicUrl = videoPicUrl;
    }

    public String getReplyComment() {
        return getDecode(replyComment);
    }

    public void setReplyComment(String replyComment) {
        this.replyComment = replyComment;
    }

    /**
     * Decodes with NO_WRAP and builds the String with the platform default charset. For example,
     * "aGk=" becomes "hi".
     */
    private String getDecode(String data) {
        byte[] decode = Base64.decode(data, Base64.NO_WRAP);
        return new String(decode);
    }

    @Override
    public String toString() {
        // Labels use the JSON key names for idx, date, isRead, replyComment and headPhoto, and the
        // text values shown are the decoded ones.
        return "MyComment{" +
                "cid=" + cid +
                ", uidx=" + idx +
                ", vid=" + vid +
                ", nickName='" + getNickName() + '\'' +
                ", comment='" + getComment() + '\'' +
                ", videoPicUrl='" + getVideoPicUrl() + '\'' +
                ", cDate='" + getDate() + '\'' +
                ", identify=" + identify +
                ", isread=" + isRead +
                ", replycomment='" + getReplyComment() + '\'' +
                ", headphoto='" + getHeadPhoto() + '\'' +
                '}';
    }
}
