/*
 * Decodes a fixed binary gift record into fields, or starts empty for use with setters. The byte
 * constructor reads eight 4-byte ints and then three 64-byte text fields, moving one offset
 * forward through the buffer, so a full record spans 8 × 4 + 3 × 64 = 224 bytes. Integer decoding
 * and byte copying go through ByteUtils. Serializable lets instances pass through Java
 * serialization.
 */
package com.zalveren.miaolive.model;

import com.zalveren.miaolive.util.ByteUtils;

import java.io.Serializable;

public class SpecialGift implements Serializable {
    private int nFromUserIDx;
    private int nGitfID;                        //礼物id
    private int nGiftNum;                        //礼物数量
    private int nGiftType;                    //礼物类型
    private int nToUserIDx;                    //被访者idx
    private int nServerID;                        //服务器ID
    private int nRoomID;                        //房间ID
    private int nStarIDx;
    private String giftName;
    private String fromName;
    private String toName;

    /**
     * Leaves the names null and the numbers 0, for filling through setters.
     */
    public SpecialGift(){}
    public SpecialGift(byte[] buffer) {
        int offset = 0;
        nFromUserIDx = ByteUtils.readInt(buffer, offset);
        // Integer.SIZE / Byte.SIZE is 32 / 8 = 4, the width of each int, so the eight ints end at
        // offset 32.
        offset += Integer.SIZE / Byte.SIZE;
        nGitfID = ByteUtils.readInt(buffer, offset);
        offset += Integer.SIZE / Byte.SIZE;
        nGiftNum = ByteUtils.readInt(buffer, offset);
        offset += Integer.SIZE / Byte.SIZE;
        nGiftType = ByteUtils.readInt(buffer, offset);
        offset += Integer.SIZE / Byte.SIZE;
        nToUserIDx = ByteUtils.readInt(buffer, offset);
        offset += Integer.SIZE / Byte.SIZE;
        nServerID = ByteUtils.readInt(buffer, offset);
        offset += Integer.SIZE / Byte.SIZE;
        nRoomID = ByteUtils.readInt(buffer, offset);
        offset += Integer.SIZE / Byte.SIZE;
        nStarIDx = ByteUtils.readInt(buffer, offset);
        offset += Integer.SIZE / Byte.SIZE;
        //64字节字符串，礼物名称
        byte[] arryStr = new byte[64];
        // Each text field is copied into its own 64-byte array and the offset steps by 64 whatever
        // the name's length, so the fields stay aligned: gift name at 32, sender at 96, receiver
        // at 160.
        ByteUtils.copyBytes(buffer, offset, arryStr, 0, arryStr.length);
        // new String(byte[]) decodes with the platform default charset; trim then drops leading
        // and trailing characters at or below U+0020, including NUL padding.
        giftName = new String(arryStr).trim();
        offset += 64;
        //64字节字符串，送礼人昵称
        arryStr = new byte[64];
        ByteUtils.copyBytes(buffer, offset, arryStr, 0, arryStr.length);
        fromName = new String(arryStr).trim();
        offset += 64;
        //64字节字符串，收礼人昵称
        arryStr = new byte[64];
        ByteUtils.copyBytes(buffer, offset, arryStr, 0, arryStr.length);
        // No offset step follows the last field, since nothing is read after it.
        toName = new String(arryStr).trim();
    }

    public int getnFromUserIDx() {
        return nFromUserIDx;
    }

    public void setnFromUserIDx(int nFromUserIDx) {
        this.nFromUserIDx = nFromUserIDx;
    }

    public int getnGitfID() {
        return nGitfID;
    }

    public void setnGitfID(int nGitfID) {
        this.nGitfID = nGitfID;
    }

    public int getnGiftNum() {
        return nGiftNum;
    }

    public void setnGiftNum(int nGiftNum) {
        this.nGiftNum = nGiftNum;
    }

    public int getnGiftType() {
        return nGiftType;
    }

    public void setnGiftType(int nGiftType) {
        this.nGiftType = nGiftType;
    }

    public int getnToUserIDx() {
        return nToUserIDx;
    }

    public void setnToUserIDx(int nToUserIDx) {
        this.nToUserIDx = nToUserIDx;
    }

    public int getnServerID() {
        return nServerID;
    }

    public void setnServerID(int nServerID) {
        this.nServerID = nServerID;
    }

    public int getnRoomID() {
        return nRoomID;
    }

    public void setnRoomID(int nRoomID) {
        this.nRoomID = nRoomID;
    }

    public int getnStarIDx() {
        return nStarIDx;
    }

    public void setnStarIDx(int nStarIDx) {
        this.nStarIDx = nStarIDx;
    }

    public String getGiftName() {
        return giftName;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public String getToName() {
        return toName;
    }

    public void setToName(String toName) {
        this.toName = toName;
    }
}
