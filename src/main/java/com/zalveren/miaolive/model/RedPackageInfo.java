/*
 * Decodes a red packet message from a byte buffer, 88 bytes in all. Ints for packet id, user id
 * and mark sit at offsets 0, 4 and 8. A 12-byte cash string follows at 12, then a 64-byte nickname
 * at 24. Values are read-only after construction.
 */
package com.zalveren.miaolive.model;

import com.zalveren.miaolive.util.ByteUtils;

import java.io.Serializable;

public class RedPackageInfo implements Serializable{
    /**
     * 红包id
     */
    private int pkgID;
    /**
     * 用户id
     */
    private int userIDx;

    private String cash;

    private String nickName;

    /**
     * 状态标记
     */
    private int mark;

    public RedPackageInfo(byte[] buffer) {
        pkgID = ByteUtils.readInt(buffer, 0);
        userIDx = ByteUtils.readInt(buffer, 4);
        mark = ByteUtils.readInt(buffer, 8);
        byte[] dst = new byte[12];
        ByteUtils.copyBytes(buffer, 12, dst, 0, dst.length);
        // Cash stays text, and trim drops zero padding from the fixed field.
        cash = new String(dst).trim();
        byte[] nameDst = new byte[64];
        ByteUtils.copyBytes(buffer, 24, nameDst, 0, nameDst.length);
        nickName = new String(nameDst).trim();
    }

    public int getPkgID() {
        return pkgID;
    }

    public int getUserIDx() {
        return userIDx;
    }

    public String getCash() {
        return cash;
    }

    public String getNickName() {
        return nickName;
    }

    public int getMark() {
        return mark;
    }
}
