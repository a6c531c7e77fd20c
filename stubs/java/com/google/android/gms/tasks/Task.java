// Stand-in for Google Play services tasks: Task.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * A task that is already finished, with a result or an exception (made by {@link Tasks}).
 * Completion listeners run on the main thread, after the call that adds them returns.
 */
public class Task<TResult> {

    private final TResult result;
    private final Exception exception;

    Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    /**
     * Returns the result, or throws the task's exception when it is of the given type.
     */
    public <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X {
        if (exception != null) {
            if (exceptionType.isInstance(exception)) {
                throw exceptionType.cast(exception);
            }
            throw new IllegalStateException(exception);
        }
        return result;
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        post(listener, null);
        return this;
    }

    /**
     * The listener is dropped when the activity has been destroyed before it would run.
     */
    public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener) {
        post(listener, activity);
        return this;
    }

    private void post(final OnCompleteListener<TResult> listener, final Activity activity) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (activity != null && activity.isDestroyed()) {
                    return;
                }
                listener.onComplete(Task.this);
            }
        });
    }
}
