package rx.core;

import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import reactive.core.Source;

/**
 * A Source whose value is computed by a Callable when subscribed, on the scheduler given to
 * subscribeOn.
 */
public class AsyncSource<T> extends Source<T> {

    public AsyncSource(Observable<T> observable) {
        super(observable);
    }

    public static <T> AsyncSource<T> fromCallable(Callable<? extends T> callable) {
        return new AsyncSource<>(Observable.<T>fromCallable(callable));
    }

    public AsyncSource<T> subscribeOn(Scheduler scheduler) {
        return new AsyncSource<>(observable.subscribeOn(scheduler));
    }
}
