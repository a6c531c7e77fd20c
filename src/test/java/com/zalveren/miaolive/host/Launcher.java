package com.zalveren.miaolive.host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start: runs the app from its launcher under Robolectric, with the stand-in server, and reads
 * typed commands on standard input (see {@link Session}). Started by the README's start command.
 */
public final class Launcher {

    private Launcher() {
    }

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Request.method(Session.class, "session"));
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // Fresco, Glide, OkHttp and Rx leave threads running: end the process here.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
