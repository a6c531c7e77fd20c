package com.zalveren.miaolive.model;

/**
 * A super admin asks this anchor for its push (stream) information.
 */
public class AnchorSendPushInfo {

    private int superIdx;

    public int getSuperIdx() {
        return superIdx;
    }

    public void setSuperIdx(int superIdx) {
        this.superIdx = superIdx;
    }
}
