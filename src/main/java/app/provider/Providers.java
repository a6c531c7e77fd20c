package app.provider;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

/**
 * The shared scheduler for blocking work (network requests): RxJava's I/O scheduler.
 */
public class Providers {

    public static Scheduler getShared() {
        return Schedulers.io();
    }
}
