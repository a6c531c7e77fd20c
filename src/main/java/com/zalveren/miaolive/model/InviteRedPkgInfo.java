/*
 * Decodes a red-packet invite notice made of two int flags and a 128-byte hint string.
 */
package com.zalveren.miaolive.model;

import com.zalveren.miaolive.util.ByteUtils;

public class InviteRedPkgInfo {

    private int show;
    private int privlilege;
    private String hint;//提示语

    /**
     * Leaves hint null and both flags 0, so isShow and isPrivlilege return false.
     */
    public InviteRedPkgInfo() {
    }

    public InviteRedPkgInfo(byte[] data) {
        // show sits at 0, privlilege at 4 and the hint at 8..135, so data needs at least 136
        // bytes; the hint is decoded once, with the default charset, and trimmed of padding.
        this.show = ByteUtils.readInt(data, 0);
        this.privlilege = ByteUtils.readInt(data, 4);

        byte[] bytes = new byte[128];
        ByteUtils.copyBytes(data, 8, bytes, 0, bytes.length);
        this.hint = new String(bytes).trim();
    }

    public boolean isShow() {
        // Only a stored 1 counts as true.
        return show == 1;
    }

    public boolean isPrivlilege() {
        return privlilege == 1;
    }

    public String getSzHint() {
        return hint;
    }
}
