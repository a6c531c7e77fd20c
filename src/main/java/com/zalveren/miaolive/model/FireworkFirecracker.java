/*
 * Decodes a fixed-layout binary record about a firecracker sender: an id, a 64-byte name and four
 * ints for level, grade level, sex and a time value, read back through getters.
 */
package com.zalveren.miaolive.model;

import com.zalveren.miaolive.util.ByteUtils;

public class FireworkFirecracker {
    private byte[] fromName = new byte[64];
    private int fromIdx, fromLevel, fromGreadLevel, sex;
    private int lastTime;

    /**
     * Layout is fromIdx at 0, name 4..67, then ints at 68, 72, 76 and 80, so data must hold at
     * least 84 bytes.
     */
    public void fillBuffer(byte data[]) {
        this.fromIdx = ByteUtils.readInt(data, 0);
        ByteUtils.copyBytes(data, 4, this.fromName, 0, fromName.length);
        this.fromLevel = ByteUtils.readInt(data, 68);
        this.fromGreadLevel = ByteUtils.readInt(data, 72);
        this.sex = ByteUtils.readInt(data, 76);
        this.lastTime = ByteUtils.readInt(data, 80);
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

    public int getLastTime() {
        return lastTime;
    }

    public int getSex() {
        return sex;
    }
}
