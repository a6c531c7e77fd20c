/*
 * One payment option with its sort key, display name, image and url. Every field is read-only and
 * set from the reply.
 */
package com.zalveren.miaolive.model;

/**
 * A payment method of the top-up screen.
 */
public class TopUpInfo {

    private int paySort;
    private String payName;
    private String payImg;
    private String payUrl;

    public int getPaySort() {
        return paySort;
    }

    public String getPayName() {
        return payName;
    }

    public String getPayImg() {
        return payImg;
    }

    public String getPayUrl() {
        return payUrl;
    }
}
