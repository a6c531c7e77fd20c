// Stand-in for RxLife (com.rxjava.rxlife, not served): binds a Single to a lifecycle so that its
// subscription is disposed when the owner is destroyed.
package com.rxjava.rxlife;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import io.reactivex.Single;
import io.reactivex.SingleConverter;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.functions.Consumer;

public final class RxLife {

    private RxLife() {
    }

    /**
     * For {@code single.as(RxLife.as(owner))}. Call it on the main thread, as lifecycles require.
     */
    public static <T> SingleConverter<T, LifeSingle<T>> as(final LifecycleOwner owner) {
        return new SingleConverter<T, LifeSingle<T>>() {
            @Override
            public LifeSingle<T> apply(Single<T> upstream) {
                return new LifeSingle<>(upstream, owner.getLifecycle());
            }
        };
    }

    public static final class LifeSingle<T> {

        private final Single<T> upstream;
        private final Lifecycle lifecycle;

        LifeSingle(Single<T> upstream, Lifecycle lifecycle) {
            this.upstream = upstream;
            this.lifecycle = lifecycle;
        }

        /**
         * Subscribes unless the owner is already destroyed; the subscription ends when it is.
         */
        public Disposable subscribe(Consumer<? super T> onSuccess) {
            if (lifecycle.getCurrentState() == Lifecycle.State.DESTROYED) {
                return Disposables.disposed();
            }
            final Disposable disposable = upstream.subscribe(onSuccess);
            lifecycle.addObserver(new LifecycleEventObserver() {
                @Override
                public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        disposable.dispose();
                        lifecycle.removeObserver(this);
                    }
                }
            });
            return disposable;
        }
    }
}
