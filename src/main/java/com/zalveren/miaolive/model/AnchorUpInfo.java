/*
 * Copies one BlockWithTable socket record into plain fields: the from and to user indexes, the
 * type, the result code and the stream address.
 */
package com.zalveren.miaolive.model;

import com.zalveren.miaolive.net.SocketPackets;

public class AnchorUpInfo {
    private int fromIdx;//上行的useridx
    private int toIdx;//被上行的useridx
    private boolean isPublic;
    private int ret;
    private String playFlv;
    private int nType;

    public int getFromIdx() {
        return fromIdx;
    }

    public void setFromIdx(int fromIdx) {
        this.fromIdx = fromIdx;
    }

    public int getToIdx() {
        return toIdx;
    }

    public void setToIdx(int toIdx) {
        this.toIdx = toIdx;
    }

    public boolean isPublic() {
        return isPublic;
    }

    public void setPublic(boolean aPublic) {
        isPublic = aPublic;
    }

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public String getPlayFlv() {
        return playFlv;
    }

    public void setPlayFlv(String playFlv) {
        this.playFlv = playFlv;
    }

    public int getnType() {
        return nType;
    }

    public void setnType(int nType) {
        this.nType = nType;
    }

    public AnchorUpInfo(SocketPackets.BlockWithTable bwt) {
        fromIdx = bwt.fromIdx;
        toIdx = bwt.toIdx;
        // Type 0 counts as public, and any other nType sets isPublic false. The raw value stays in
        // nType.
        isPublic = (bwt.nType == 0);
        nType = bwt.nType;
        ret = bwt.ret;
        // Builds a string from the packet's buffer and trims it. trim removes leading and trailing
        // characters at or below U+0020, so zero characters left at the buffer's tail are dropped
        // too.
        playFlv = new String(bwt.playFlv).trim();
    }
}
