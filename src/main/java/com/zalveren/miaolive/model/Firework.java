/*
 * Decodes a fixed-layout binary record into a firework event: four ints, then zero-padded byte
 * fields for the sender name, sender photo and receiver name. Callers create the object, call
 * fillBuffer with the raw record, and then read the getters, which turn the byte arrays into
 * trimmed strings.
 */
package com.zalveren.miaolive.model;

import com.zalveren.miaolive.util.ByteUtils;

public class Firework {

    private int index;
    private int pos;
    private int fromIdx;
    private int fromLevel;
    private byte[] fromName = new byte[64];
    private byte[] fromPhoto = new byte[256];
    private byte[] toName = new byte[64];

    /**
     * Offsets are fromIdx 0, index 4, pos 8, fromLevel 12, sender name 16..79, photo 80..335 and
     * receiver name 336..399, so data must hold at least 400 bytes; the read order differs from
     * the field order above.
     */
    public void fillBuffer(byte data[]) {
        this.fromIdx = ByteUtils.readInt(data, 0);
        this.index = ByteUtils.readInt(data, 4);
        this.pos = ByteUtils.readInt(data, 8);
        this.fromLevel = ByteUtils.readInt(data, 12);

        ByteUtils.copyBytes(data, 16, this.fromName, 0, fromName.length);
        ByteUtils.copyBytes(data, 80, this.fromPhoto, 0, fromPhoto.length);
        ByteUtils.copyBytes(data, 336, this.toName, 0, toName.length);

    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public int getFromIdx() {
        return fromIdx;
    }

    /**
     * Decodes with the platform default charset; trim strips the zero padding after the text,
     * since it drops chars at or below U+0020.
     */
    public String getFromPhoto() {
        return new String(this.fromPhoto).trim();
    }

    public int getFromLevel() {
        return fromLevel;
    }

    public void setFromLevel(int fromLevel) {
        this.fromLevel = fromLevel;
    }

    public String getFromName() {
        return new String(this.fromName).trim();
    }

    public String getToName() {
        return new String(this.toName).trim();
    }


}
