package com.zalveren.miaolive.host;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** Tells the driver whether the app still has replies on the way (HTTP calls, socket replies). */
public final class BackgroundWork {

    private static final List<BooleanSupplier> PROBES = new CopyOnWriteArrayList<>();

    static {
        PROBES.add(() -> {
            okhttp3.Dispatcher dispatcher = com.app.http.HttpUtil.getClient().dispatcher();
            return dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() > 0;
        });
        // Work the app hands to AsyncTask's pool (the LINE sign-in, for one).
        PROBES.add(() -> {
            java.util.concurrent.ThreadPoolExecutor pool =
                    (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
            return pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
        });
    }

    private BackgroundWork() {
    }

    public static void add(BooleanSupplier probe) {
        PROBES.add(probe);
    }

    public static boolean busy() {
        for (BooleanSupplier probe : PROBES) {
            if (probe.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }
}
