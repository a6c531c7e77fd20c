/*
 * Holds a real-name authentication result. The ID card string and the auth flag come from the
 * constructor or the setters, and two integers are read later from a byte buffer by fillBuffer.
 */
package com.zalveren.miaolive.model.event;

import com.zalveren.miaolive.util.ByteUtils;

public class EventLoginRealNameAuth {
    private String idCard;
    private boolean isRealNameAuth;
    private int isForce;
    private int residueNum;

    public EventLoginRealNameAuth() {
    }

    public EventLoginRealNameAuth(String idCard, boolean isRealNameAuth) {
        this.idCard = idCard;
        this.isRealNameAuth = isRealNameAuth;
    }

    /**
     * Reads isForce at offset 16 and residueNum at offset 20, skipping the earlier bytes; idCard
     * and the auth flag keep their values.
     */
    public void fillBuffer(byte[] data){
        isForce= ByteUtils.readInt(data, 16);
        residueNum = ByteUtils.readInt(data, 20);
    }


    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public boolean isRealNameAuth() {
        return isRealNameAuth;
    }

    public void setRealNameAuth(boolean realNameAuth) {
        isRealNameAuth = realNameAuth;
    }

    /**
     * True only when the stored value is exactly 1, so 0, 2 or any other value gives false.
     */
    public boolean isForce() {
        return isForce==1;
    }

    public int getResidueNum() {
        return residueNum;
    }
}
