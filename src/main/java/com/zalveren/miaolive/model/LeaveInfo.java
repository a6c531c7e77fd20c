/*
 * Carries the seven integer values of a room-leave packet, copied one to one from a parsed
 * SocketPackets.SevenIntHeader in the constructor. Six of the values also have setters, so callers
 * may overwrite them after parsing. The valid time has only a getter and keeps the value it was
 * given at construction. The class is Serializable, so instances can go through Java
 * serialization.
 */
package com.zalveren.miaolive.model;

import com.zalveren.miaolive.net.SocketPackets;

import java.io.Serializable;

/**
 * 退出房间解析对象
 */
public class LeaveInfo implements Serializable {
    /**
     * 退出的用户idx
     */
    private int _fromIdx;

    /**
     * 主播idx
     */
    private int _archorId;

    /**
     * 进程崩溃次数
     */
    private int _crashCount;

    /**
     * 礼物数量
     */
    private int _giftCount;

    /**
     * 直播时间
     */
    private int _liveTime;

    /**
     * 在线人数
     */
    private int _userCount;

    /**
     * 有效时间
     */
    private int _validTime;

    public int getArchorId() {
        return _archorId;
    }

    public int getFromIdx() {
        return _fromIdx;
    }

    public void setFromIdx(int _fromIdx) {
        this._fromIdx = _fromIdx;
    }

    public void setArchorId(int _archorId) {
        this._archorId = _archorId;
    }

    public int getCrashCount() {
        return _crashCount;
    }

    public void setCrashCount(int _crashCount) {
        this._crashCount = _crashCount;
    }

    public int getGiftCount() {
        return _giftCount;
    }

    public void setGiftCount(int _giftCount) {
        this._giftCount = _giftCount;
    }

    public int getLiveTime() {
        return _liveTime;
    }

    public void setLiveTime(int _liveTime) {
        this._liveTime = _liveTime;
    }

    public int getUserCount() {
        return _userCount;
    }

    public void setUserCount(int _userCount) {
        this._userCount = _userCount;
    }

    /**
     * Read-only, unlike the other six values: the constructor is its only source.
     */
    public int getValidTime() {
        return _validTime;
    }


    /**
     * Copies each header field by name, with no conversion or range checks, so the values match
     * the packet exactly. A null header fails here with a NullPointerException.
     */
    public LeaveInfo(SocketPackets.SevenIntHeader sevenInt) {
        _fromIdx = sevenInt.fromIdx;
        _archorId = sevenInt.archorId;
        _crashCount = sevenInt.crashCount;
        _giftCount = sevenInt.giftCount;
        _liveTime = sevenInt.liveTime;
        _userCount = sevenInt.userCount;
        _validTime = sevenInt.validTime;
    }
}
