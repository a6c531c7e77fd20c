/*
 * Plain Serializable holder for one room tip entry: an id, an stype and a sortid, a content
 * string, icon image and icon colour strings, a notice text and a version number. Each field has a
 * matching getter and setter with no checks or conversion, so whatever is stored comes back
 * unchanged, and unset fields stay 0 or null.
 */
package com.zalveren.miaolive.model;

import java.io.Serializable;

/**
 * Implementing Serializable lets instances travel through Java serialization, and every field is a
 * primitive or a String, so no extra handling is needed.
 */
public class RoomTipImage implements Serializable {

    private int id;
    private int stype;
    private int sortid;
    private String scontent;
    private String icon_img;
    private String icon_color;

    private String noticeContent;
    private int version;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getStype() {
        return stype;
    }

    public void setStype(int stype) {
        this.stype = stype;
    }

    public int getSortid() {
        return sortid;
    }

    public void setSortid(int sortid) {
        this.sortid = sortid;
    }

    public String getScontent() {
        return scontent;
    }

    public void setScontent(String scontent) {
        this.scontent = scontent;
    }

    public String getIcon_img() {
        return icon_img;
    }

    public void setIcon_img(String icon_img) {
        this.icon_img = icon_img;
    }

    public String getIcon_color() {
        return icon_color;
    }

    public void setIcon_color(String icon_color) {
        this.icon_color = icon_color;
    }

    public String getNoticeContent() {
        return noticeContent;
    }

    public void setNoticeContent(String noticeContent) {
        this.noticeContent = noticeContent;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
