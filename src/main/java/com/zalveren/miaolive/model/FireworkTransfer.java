/*
 * Decodes a fixed-layout binary record pairing a sender and a receiver, each with id, name, photo,
 * level, grade level and sex, followed by a room id and a server id. fillBuffer must run before
 * the getters; until then the ints are 0 and the name and photo getters trim the zero-filled
 * arrays down to empty strings.
 */
package com.zalveren.miaolive.model;

import com.zalveren.miaolive.util.ByteUtils;

public class FireworkTransfer {
    private byte[] fromName = new byte[64];
    private byte[] fromPhoto = new byte[256];
    private byte[] toName = new byte[64];
    private byte[] toPhoto = new byte[256];
    private int fromIdx;
    private int fromLevel;

    private int fromGreadLevel;
    private int fromSex;
    private int toIdx;
    private int toLevel;

    private int toGreadLevel;
    private int toSex;
    private int roomid;
    private int serverid;

    /**
     * The sender block spans 0..335 (4 + 64 + 256 + 3 × 4 = 336 bytes), the receiver block repeats
     * that shape at 336..671, and roomid and serverid follow at 672 and 676, so data needs at
     * least 680 bytes. Every offset is hard-coded, so moving one field means editing each later
     * offset by hand.
     */
    public void fillBuffer(byte data[]) {
        this.fromIdx = ByteUtils.readInt(data, 0);

        ByteUtils.copyBytes(data, 4, this.fromName, 0, fromName.length);
        ByteUtils.copyBytes(data, 68, this.fromPhoto, 0, fromPhoto.length);
        this.fromLevel = ByteUtils.readInt(data, 324);
        this.fromGreadLevel = ByteUtils.readInt(data, 328);
        this.fromSex = ByteUtils.readInt(data, 332);
        this.toIdx = ByteUtils.readInt(data, 336);
        ByteUtils.copyBytes(data, 340, this.toName, 0, toName.length);
        ByteUtils.copyBytes(data, 404, this.toPhoto, 0, toPhoto.length);
        this.toLevel = ByteUtils.readInt(data, 660);
        this.toGreadLevel = ByteUtils.readInt(data, 664);
        this.toSex = ByteUtils.readInt(data, 668);
        this.roomid = ByteUtils.readInt(data, 672);
        this.serverid = ByteUtils.readInt(data, 676);
    }

    public int getFromGreadLevel() {
        return fromGreadLevel;
    }

    public int getFromIdx() {
        return fromIdx;
    }

    public int getFromLevel() {
        return fromLevel;
    }

    public String getFromName() {
        return new String(this.fromName).trim();
    }

    public String getFromPhoto() {
        return new String(this.fromPhoto).trim();
    }

    public int getFromSex() {
        return fromSex;
    }

    public int getRoomid() {
        return roomid;
    }

    public int getServerid() {
        return serverid;
    }

    public int getToIdx() {
        return toIdx;
    }

    public int getToLevel() {
        return toLevel;
    }

    public int getToGreadLevel() {
        return toGreadLevel;
    }

    public String getToName() {
        return new String(this.toName).trim();
    }

    /**
     * Like every name and photo getter here, decodes with the default charset and trims the
     * trailing zero padding.
     */
    public String getToPhoto() {
        return new String(this.toPhoto).trim();
    }

    public int getToSex() {
        return toSex;
    }
}
