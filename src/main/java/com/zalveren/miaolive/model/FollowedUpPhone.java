/*
 * Decodes a fixed-layout binary record for a followed user: user id, room id and server id, then a
 * 64-byte nickname and a 200-byte photo field, both exposed as trimmed strings.
 */
package com.zalveren.miaolive.model;

import com.zalveren.miaolive.util.ByteUtils;

public class FollowedUpPhone {

    private byte[] nickName = new byte[64];
    private byte[] photo = new byte[200];
    private int roomId;
    private int userIdx;
    private int serverId;

    /**
     * Ints sit at 0, 4 and 8, nickname at 12..75 and photo at 76..275, so bytes must hold at least
     * 276; the photo field is 200 bytes here, not 256 as in the firework records.
     */
    public void fillBuffer(byte[] bytes) {
        this.userIdx = ByteUtils.readInt(bytes, 0);
        this.roomId = ByteUtils.readInt(bytes, 4);
        this.serverId = ByteUtils.readInt(bytes, 8);

        ByteUtils.copyBytes(bytes, 12, this.nickName, 0, nickName.length);
        ByteUtils.copyBytes(bytes, 76, this.photo, 0, photo.length);
    }

    public String getNickName() {
        return new String(this.nickName).trim();
    }

    public String getPhoto() {
        return new String(this.photo).trim();
    }

    public int getRoomId() {
        return roomId;
    }

    public int getServerId() {
        return serverId;
    }

    public int getUserIdx() {
        return userIdx;
    }
}
