/*
 * Plain holder for one record of two user indexes, fuseridx and tuseridx, and an addtime kept as a
 * raw string; setters store values unchecked, and no parsing happens here.
 */
package com.zalveren.miaolive.model;

public class ShieldUserInfo {

    private int fuseridx;
    private int tuseridx;
    private String addtime;

    public int getFuseridx() {
        return fuseridx;
    }

    public void setFuseridx(int fuseridx) {
        this.fuseridx = fuseridx;
    }

    public int getTuseridx() {
        return tuseridx;
    }

    public void setTuseridx(int tuseridx) {
        this.tuseridx = tuseridx;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }
}
