/*
 * Mutable holder of a target URL and a raw body string, read by HttpUtil.postJson.
 */
package com.app.http;

public class RequestData {
    private String url;
    private String body;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
