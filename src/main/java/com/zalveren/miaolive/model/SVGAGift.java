/*
 * Carries one gift animation event between Android components: the gift's id, animation url, name,
 * count and type, plus sender and receiver details. It is built from a Gift, flattened with
 * writeToParcel, and rebuilt through CREATOR and the Parcel constructor. All fields are private
 * with getters only, so an instance does not change after it is made.
 */
package com.zalveren.miaolive.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SVGAGift implements Parcelable {
    private int id;
    private String url;
    private String name;
    private int count;
    private int type;

    private int fromIdx;
    private String fromName;
    private String fromHead;
    private int fromLevel;
    private int fromGrandLevel;

    private int toIdx;
    private String toName;
    private String toHead;

    public SVGAGift(Gift gift) {
        this.id = gift.getGiftId();
        this.name = gift.getName();
        // url takes the Gift's cartoon value, and fromHead below takes getHeadUrl rather than a
        // from-prefixed getter.
        this.url = gift.getGiftCartoon();
        this.count = gift.getCount();
        this.type = gift.getGiftType();

        this.fromIdx = gift.getFromUserIdx();
        this.fromName = gift.getFromName();
        this.fromHead = gift.getHeadUrl();
        this.fromLevel = gift.getFromLevel();
        this.fromGrandLevel = gift.getFromGrandLevel();
        this.toIdx = gift.getToUserIdx();
        this.toName = gift.getToName();
        this.toHead = gift.getToHeadUrl();

    }

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public int getType() {
        return type;
    }

    public int getFromIdx() {
        return fromIdx;
    }

    public String getFromName() {
        return fromName;
    }

    public String getFromHead() {
        return fromHead;
    }

    public int getFromLevel() {
        return fromLevel;
    }

    public int getFromGrandLevel() {
        return fromGrandLevel;
    }

    public int getToIdx() {
        return toIdx;
    }

    public String getToName() {
        return toName;
    }

    public String getToHead() {
        return toHead;
    }

    @Override
    public int describeContents() {
        // 0 says the parcelled data holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel fields are positional: this write order must match the read order in the Parcel
        // constructor exactly, or later fields read the wrong values, so a new field goes at the
        // same position in both.
        dest.writeInt(this.id);
        dest.writeString(this.url);
        dest.writeString(this.name);
        dest.writeInt(this.count);
        dest.writeInt(this.type);
        dest.writeInt(this.fromIdx);
        dest.writeString(this.fromName);
        dest.writeString(this.fromHead);
        dest.writeInt(this.fromLevel);
        dest.writeInt(this.fromGrandLevel);
        dest.writeInt(this.toIdx);
        dest.writeString(this.toName);
        dest.writeString(this.toHead);
    }

    /**
     * Reads fields in the same order writeToParcel wrote them.
     */
    protected SVGAGift(Parcel in) {
        this.id = in.readInt();
        this.url = in.readString();
        this.name = in.readString();
        this.count = in.readInt();
        this.type = in.readInt();
        this.fromIdx = in.readInt();
        this.fromName = in.readString();
        this.fromHead = in.readString();
        this.fromLevel = in.readInt();
        this.fromGrandLevel = in.readInt();
        this.toIdx = in.readInt();
        this.toName = in.readString();
        this.toHead = in.readString();
    }

    /**
     * Android looks up a static field named CREATOR to rebuild Parcelable objects, for example
     * from Intent extras or Bundles.
     */
    public static final Parcelable.Creator<SVGAGift> CREATOR = new Parcelable.Creator<SVGAGift>() {
        @Override
        public SVGAGift createFromParcel(Parcel source) {
            return new SVGAGift(source);
        }

        @Override
        public SVGAGift[] newArray(int size) {
            return new SVGAGift[size];
        }
    };
}
