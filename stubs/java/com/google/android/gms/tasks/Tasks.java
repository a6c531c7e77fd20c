// Stand-in for Google Play services tasks: Tasks, which makes finished tasks for the other
// stand-ins (sign-in, Firebase Auth).
package com.google.android.gms.tasks;

public final class Tasks {

    private Tasks() {
    }

    public static <TResult> Task<TResult> forResult(TResult result) {
        return new Task<>(result, null);
    }

    public static <TResult> Task<TResult> forException(Exception e) {
        return new Task<>(null, e);
    }
}
