/*
 * An ip and port pair, read-only, used to open a socket connection.
 */
package com.zalveren.miaolive.model;

/**
 * A socket server address.
 */
public class ServerInfo {

    private String ip;
    private int port;

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }
}
