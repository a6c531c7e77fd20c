package reactive.core;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * A thin stream type over an RxJava 2 Observable: a(scheduler) delivers on that scheduler
 * (observeOn), b(consumer) subscribes and gives the Disposable.
 */
public class Source<T> {

    protected final Observable<T> observable;

    public Source(Observable<T> observable) {
        this.observable = observable;
    }

    public Source<T> a(Scheduler scheduler) {
        return new Source<>(observable.observeOn(scheduler));
    }

    public Disposable b(Consumer<? super T> onNext) {
        return observable.subscribe(onNext);
    }
}
