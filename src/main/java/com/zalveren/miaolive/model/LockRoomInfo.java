/*
 * Describes the conditions for locking a room, either decoded from a binary buffer or built field
 * by field through setters. The buffer holds nine consecutive ints at offsets 0 to 32, in this
 * order: room type, user type, status, lock type, coupon or gift id, gift amount, count, guarded
 * anchor index and paid flag. The password never comes from the buffer and is set only through
 * setPassWord. A null buffer, or one under 16 bytes, leaves every int at zero and the password
 * null.
 */
package com.zalveren.miaolive.model;

import com.zalveren.miaolive.util.ByteUtils;

import java.io.Serializable;

/**
 * 锁房间的所有条件
 */

public class LockRoomInfo implements Serializable {

    /**
     * 房间类型
     */
    private int roomType;
    /**
     * 用户类型
     */
    private int userType;
    /**
     * 是否锁房间
     */
    private int status;
    /**
     * 锁房间方式
     */
    private int lockType;
    /**
     * 优惠券或礼物ID
     */
    private int couponOrGiftId;
    /**
     * 礼物数量
     */
    private int zeroOrGiftAmount;
    /**
     * 数量
     */
    private int count;
    /**
     * 密码
     */
    private String passWord;

    /**
     * 守护主播Idx
     */
    private int starIdx;

    /**
     * 付费观看才能进入的房间
     */
    private int hasPay;


    /**
     * Empty instance for callers that fill the fields through setters.
     */
    public LockRoomInfo() {
    }

    public LockRoomInfo(byte[] buffer) {
        // Returns before any read, so a rejected buffer gives all-zero fields rather than partly
        // filled ones.
        if (buffer == null || buffer.length < 16) {
            return;
        }
        roomType = ByteUtils.readInt(buffer, 0);
        userType = ByteUtils.readInt(buffer, 4);
        status = ByteUtils.readInt(buffer, 8);
        lockType = ByteUtils.readInt(buffer, 12);
        couponOrGiftId = ByteUtils.readInt(buffer, 16);
        zeroOrGiftAmount = ByteUtils.readInt(buffer, 20);
        count = ByteUtils.readInt(buffer, 24);
        // starIdx and hasPay are the eighth and ninth ints, at offsets 28 and 32, and follow
        // count.
        starIdx = ByteUtils.readInt(buffer, 28);
        hasPay = ByteUtils.readInt(buffer, 32);
    }

    public int getRoomType() {
        return roomType;
    }

    public void setRoomType(int roomType) {
        this.roomType = roomType;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getLockType() {
        return lockType;
    }

    public void setLockType(int lockType) {
        this.lockType = lockType;
    }

    public int getCouponOrGiftId() {
        return couponOrGiftId;
    }

    public void setCouponOrGiftId(int couponOrGiftId) {
        this.couponOrGiftId = couponOrGiftId;
    }

    public int getZeroOrGiftAmount() {
        return zeroOrGiftAmount;
    }

    public void setZeroOrGiftAmount(int zeroOrGiftAmount) {
        this.zeroOrGiftAmount = zeroOrGiftAmount;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getPassWord() {
        return passWord;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }

    public int getStarIdx() {
        return starIdx;
    }

    public void setStarIdx(int starIdx) {
        this.starIdx = starIdx;
    }

    public int getHasPay() {
        return hasPay;
    }

    public void setHasPay(int hasPay) {
        this.hasPay = hasPay;
    }
}
