package com.zalveren.miaolive.host;

import com.zalveren.miaolive.host.server.StandInServer;

import java.io.IOException;

/**
 * Starts the stand-in server once for each sandbox and points the app at it (the system property
 * app.server that com.app.http.HttpUtil reads), and lets the driver wait for socket replies.
 */
public final class HostServer {

    private static StandInServer server;

    private HostServer() {
    }

    public static synchronized StandInServer start() throws IOException {
        if (server == null) {
            server = StandInServer.start(0);
            BackgroundWork.add(ShadowBaseSocket::busy);
        }
        // Each sandbox has its own server; the app's requests go to this one (a test run again
        // comes back to its sandbox after others have pointed the JVM's setting elsewhere).
        System.setProperty("app.server", server.origin());
        return server;
    }
}
