package com.zalveren.miaolive.host;

import com.zalveren.miaolive.host.server.StandInServer;

import java.io.IOException;

/**
 * Starts the stand-in server once for this run and points the app at it (the system property
 * app.server that com.app.http.HttpUtil reads), and lets the driver wait for socket replies.
 */
public final class HostServer {

    private static StandInServer server;

    private HostServer() {
    }

    public static synchronized StandInServer start() throws IOException {
        if (server == null) {
            server = StandInServer.start(0);
            System.setProperty("app.server", server.origin());
            BackgroundWork.add(ShadowBaseSocket::busy);
        }
        return server;
    }
}
