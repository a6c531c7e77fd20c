/*
 * Copies four ints of an invite message from a socket record: sender id, target id, invite type
 * and result. There are no setters, so only the constructor assigns them.
 */
package com.zalveren.miaolive.model;

import com.zalveren.miaolive.net.SocketPackets;

public class InviteInfo {

    private int fromIdx;
    private int toIdx;
    private int inviteType;
    private int result;

    public int getFromIdx() {
        return fromIdx;
    }

    public int getToIdx() {
        return toIdx;
    }

    public int getInviteType() {
        return inviteType;
    }

    public int getResult() {
        return result;
    }

    public InviteInfo(SocketPackets.FourIntRecord record) {
        this.fromIdx = record.fromIdx;
        this.toIdx = record.toIdx;
        this.inviteType = record.inviteType;
        this.result = record.result;
    }



}
