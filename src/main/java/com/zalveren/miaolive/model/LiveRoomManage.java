/*
 * Keeps two room references side by side, the own room and a managed room, each null until its
 * setter is called.
 */
package com.zalveren.miaolive.model;

/**
 * 直播间管理
 */
public class LiveRoomManage {

    private LiveRoom myRoom;//自己的房间
    private LiveRoom myManageRoom;//管理的房间

    public LiveRoom getMyRoom() {
        return myRoom;
    }

    public void setMyRoom(LiveRoom myRoom) {
        this.myRoom = myRoom;
    }

    public LiveRoom getMyManageRoom() {
        return myManageRoom;
    }

    public void setMyManageRoom(LiveRoom myManageRoom) {
        this.myManageRoom = myManageRoom;
    }
}
