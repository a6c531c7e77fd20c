/*
 * Records calls to a callback's onSuccess and onError: the count, the arguments, and whether each
 * ran on the main looper. It also drives an OkHttp Callback the way OkHttp would. deliver builds a
 * 200 JSON response and calls onResponse on a separate thread. It rethrows whatever that call
 * threw, then drains the Robolectric main looper so that posted results reach the recorder.
 */
package com.app.http;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** Records what a callback was told, and feeds it responses from OkHttp's side. */
class CallbackRecorder {
    /**
     * Success and error calls share this count, so a test can assert exactly one outcome, or none.
     */
    int calls;
    int code;
    Object value;
    String errorMessage;
    Exception error;
    boolean onMainThread;

    void success(int code, Object value) {
        calls++;
        this.code = code;
        this.value = value;
        // Overwritten by each call, so it holds the thread of the most recent outcome.
        onMainThread = Looper.myLooper() == Looper.getMainLooper();
    }

    void error(String message, Exception e) {
        calls++;
        errorMessage = message;
        error = e;
        onMainThread = Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * The call is only used for its request and as an argument; nothing here executes it.
     */
    static Call newCall() {
        return new OkHttpClient().newCall(new Request.Builder().url("http://api.test/user/info").build());
    }

    /** Runs onResponse on a worker thread, as OkHttp does, then runs what it posted to the main looper. */
    static void deliver(final Callback callback, String body) throws Exception {
        final Call call = newCall();
        final Response response = new Response.Builder().request(call.request()).protocol(Protocol.HTTP_1_1)
                .code(200).message("OK").body(ResponseBody.create(MediaType.parse("application/json"), body)).build();
        // Carries an exception out of the worker thread, because it cannot propagate across
        // threads on its own.
        final AtomicReference<Exception> thrown = new AtomicReference<>();
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    callback.onResponse(call, response);
                } catch (IOException | RuntimeException e) {
                    thrown.set(e);
                }
            }
        });
        worker.start();
        // Joining makes sure everything the worker posted is already queued before the looper is
        // drained.
        worker.join();
        if (thrown.get() != null) {
            throw thrown.get();
        }
        // Runs the runnables queued on the paused main looper; without this step, results the
        // callback posted would never reach the recorder.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
