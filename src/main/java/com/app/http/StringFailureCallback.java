/*
 * OkHttp callback with an added string-error hook and a shared main-looper Handler constant.
 */
package com.app.http;

import android.os.Handler;
import android.os.Looper;

import okhttp3.Callback;

public interface StringFailureCallback extends Callback {

    Handler mainHandler = new Handler(Looper.getMainLooper());

    void onFailure(String error);
}
