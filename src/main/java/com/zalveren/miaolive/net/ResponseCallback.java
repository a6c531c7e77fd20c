/*
 * Adapts an OkHttp Callback so every outcome reaches subclasses on the Android main thread. OkHttp
 * calls onFailure or onResponse on its own thread; onResponse runs the parser there, and each
 * result or error is then posted through one shared main-looper Handler to onSuccess or onError.
 * Subclasses must implement onSuccess, while onError does nothing by default.
 */
package com.zalveren.miaolive.net;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Callback for http response.
 *
 */
public abstract class ResponseCallback<T> implements Callback {
    /**
     * Static, so every callback posts through the same main-thread Handler, created when the class
     * first loads.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    private ResponseParser<T> parser;

    public ResponseCallback(ResponseParser<T> parser) {
        if (parser == null) {
            throw new IllegalArgumentException("Parser can't be null");
        }
        this.parser = parser;
    }

    @Override
    public void onFailure(Call call, final IOException exception) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onError(exception);
            }
        });
    }

    @Override
    public void onResponse(Call call, Response response) {
        final int statusCode = parser.getStatusCode();
        try {
            final T result = parser.parse(response);
            // Success needs isSuccessful, meaning an HTTP code from 200 to 299, and a non-null
            // result; otherwise onError gets an Exception whose message is the parser's status
            // code in decimal, such as "404".
            if (response.isSuccessful() && result != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onSuccess(result);
                    }
                });
            } else {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onError(new Exception(Integer.toString(statusCode)));
                    }
                });
            }
        } catch (final Exception e) {
            // Any exception from parse, checked or runtime, goes to onError on the main thread,
            // and its stack trace prints after onError returns.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onError(e);
                    e.printStackTrace();
                }
            });
        }
    }

    public abstract void onSuccess(T data);

    public void onError(Throwable e) {

    }
}
