/*
 * Describes one home-page tab (id, name, icon, image, type, jump URL and an IsGoogle int) that can
 * travel both as an Android Parcelable and as a Java Serializable. writeToParcel and the protected
 * Parcel constructor must handle the same seven fields in the same order, and CREATOR joins the
 * two.
 */
package com.zalveren.miaolive.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class HomeTab implements Parcelable,Serializable {
    private int tabid;//首页分类id
    private String tabName;//首页名字
    private String tabIcon;//首页分类图标
    private String tabImg;
    private int tabType;
    private String tabUrl;//url跳转网址
    private int IsGoogle;



    public HomeTab() {
    }

    /**
     * Sets only id and name; the other strings stay null and the ints 0.
     */
    public HomeTab(int tabid, String tabName) {
        this.tabid = tabid;
        this.tabName = tabName;
    }

    public String getTabIcon() {
        return tabIcon;
    }

    public void setTabIcon(String tabIcon) {
        this.tabIcon = tabIcon;
    }

    public int getTabid() {
        return tabid;
    }

    public void setTabid(int tabid) {
        this.tabid = tabid;
    }

    public String getTabName() {
        return tabName;
    }

    public void setTabName(String tabName) {
        this.tabName = tabName;
    }

    public String getTabImg() {
        return tabImg;
    }

    public void setTabImg(String tabImg) {
        this.tabImg = tabImg;
    }

    public int getTabType() {
        return tabType;
    }

    public void setTabType(int tabType) {
        this.tabType = tabType;
    }

    public String getTabUrl() {
        return tabUrl;
    }

    public void setTabUrl(String tabUrl) {
        this.tabUrl = tabUrl;
    }

    public int getIsGoogle() {
        return IsGoogle;
    }

    public void setIsGoogle(int isGoogle) {
        // The field name starts with a capital letter, so it differs from the parameter and needs
        // no this qualifier.
        IsGoogle = isGoogle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is int, string, string, string, int, string, int, and the Parcel constructor
        // reads in exactly this sequence; changing one side without the other misreads every later
        // value. Null strings are written and read back as null.
        dest.writeInt(this.tabid);
        dest.writeString(this.tabName);
        dest.writeString(this.tabIcon);
        dest.writeString(this.tabImg);
        dest.writeInt(this.tabType);
        dest.writeString(this.tabUrl);
        dest.writeInt(this.IsGoogle);
    }

    /**
     * Android looks up this static CREATOR to rebuild tabs; newArray returns an array filled with
     * nulls.
     */
    public static final Parcelable.Creator<HomeTab> CREATOR = new Parcelable.Creator<HomeTab>() {
        @Override
        public HomeTab createFromParcel(Parcel in) {
            return new HomeTab(in);
        }

        @Override
        public HomeTab[] newArray(int size) {
            return new HomeTab[size];
        }
    };

    protected HomeTab(Parcel in) {
        this.tabid = in.readInt();
        this.tabName = in.readString();
        this.tabIcon = in.readString();
        this.tabImg = in.readString();
        this.tabType = in.readInt();
        this.tabUrl = in.readString();
        this.IsGoogle = in.readInt();
    }
}
