package com.zalveren.miaolive.model;

/**
 * The account a third-party login token maps to: its idx and password; ret 1 marks a new
 * account.
 */
public class Token {

    private int idx;
    private String pwd;
    private int ret;

    public int getIdx() {
        return idx;
    }

    public String getPwd() {
        return pwd;
    }

    public int getRet() {
        return ret;
    }
}
