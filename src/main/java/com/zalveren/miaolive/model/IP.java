package com.zalveren.miaolive.model;

/**
 * An address the super-admin panel shows: ipType 0 is the agent, 1 the room server.
 */
public class IP {

    private String ip;
    private int ipPort;
    private int ipType;

    public String getIp() {
        return ip;
    }

    public int getIpPort() {
        return ipPort;
    }

    public int getIpType() {
        return ipType;
    }
}
