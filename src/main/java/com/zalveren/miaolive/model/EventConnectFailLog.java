package com.zalveren.miaolive.model;

/**
 * A failed socket connection: the server text up to "failed", reported to the log API.
 */
public class EventConnectFailLog {

    private String serverInfo;

    public String getServerInfo() {
        return serverInfo;
    }

    public void setServerInfo(String serverInfo) {
        this.serverInfo = serverInfo;
    }
}
