/*
 * Plain holder of ten string values, each with a matching getter and setter and no logic. The
 * fields carry no SerializedName annotations, so any name-based mapping uses the field names as
 * written, such as acc_code and current_point. price and current_point are held as strings, so any
 * arithmetic needs parsing first.
 */
package com.zalveren.miaolive.model;

public class PlayVerify {
    private String acc_code;
    private String tid;
    private String gid;
    private String public_key;
    private String gg_data;
    private String gg_sign;
    private String price;
    private String current_point;
    /**
     * Unlike the underscore names around it, this field is camel case, so a name-based mapping
     * expects clientIP exactly.
     */
    private String clientIP;
    private String chksum;

    public String getAcc_code() {
        return acc_code;
    }

    public void setAcc_code(String acc_code) {
        this.acc_code = acc_code;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getPublic_key() {
        return public_key;
    }

    public void setPublic_key(String public_key) {
        this.public_key = public_key;
    }

    public String getGg_data() {
        return gg_data;
    }

    public void setGg_data(String gg_data) {
        this.gg_data = gg_data;
    }

    public String getGg_sign() {
        return gg_sign;
    }

    public void setGg_sign(String gg_sign) {
        this.gg_sign = gg_sign;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getCurrent_point() {
        return current_point;
    }

    public void setCurrent_point(String current_point) {
        this.current_point = current_point;
    }

    public String getClientIP() {
        return clientIP;
    }

    public void setClientIP(String clientIP) {
        this.clientIP = clientIP;
    }

    public String getChksum() {
        return chksum;
    }

    public void setChksum(String chksum) {
        this.chksum = chksum;
    }
}
