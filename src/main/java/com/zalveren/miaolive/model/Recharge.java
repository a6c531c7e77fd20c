/*
 * Recharge option record with plain getters and setters and no logic. Amounts appear twice: cash
 * and virtualCash as ints, and cashView and virtualCashView as separate strings. These are set
 * independently, and nothing keeps a numeric value and its string in step. dollar is also a
 * string. With no SerializedName annotations, name-based mapping uses the field names as written.
 */
package com.zalveren.miaolive.model;

public class Recharge {

    private int id;
    private int platform;
    private String channelStr;
    private int cash;
    private String cashView;
    private int virtualCash;
    private String virtualCashView;
    private String contents;
    private String dollar;
    private int ptype;
    private String purl;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPlatform() {
        return platform;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public String getChannelStr() {
        return channelStr;
    }

    public void setChannelStr(String channelStr) {
        this.channelStr = channelStr;
    }

    public int getCash() {
        return cash;
    }

    public void setCash(int cash) {
        this.cash = cash;
    }

    public String getCashView() {
        return cashView;
    }

    public void setCashView(String cashView) {
        this.cashView = cashView;
    }

    public int getVirtualCash() {
        return virtualCash;
    }

    public void setVirtualCash(int virtualCash) {
        this.virtualCash = virtualCash;
    }

    public String getVirtualCashView() {
        return virtualCashView;
    }

    public void setVirtualCashView(String virtualCashView) {
        this.virtualCashView = virtualCashView;
    }

    public String getContents() {
        return contents;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }

    public String getDollar() {
        return dollar;
    }

    public void setDollar(String dollar) {
        this.dollar = dollar;
    }


    public int getPtype() {
        return ptype;
    }

    public void setPtype(int ptype) {
        this.ptype = ptype;
    }

    public String getPurl() {
        return purl;
    }

    public void setPurl(String purl) {
        this.purl = purl;
    }
}
