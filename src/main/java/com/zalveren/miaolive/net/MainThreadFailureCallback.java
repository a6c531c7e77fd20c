/*
 * Turns an OkHttp failure into a call to the string-based onFailure, run through mainHandler,
 * after optionally showing a network-error toast.
 */
package com.zalveren.miaolive.net;

import com.app.http.StringFailureCallback;
import com.zalveren.miaolive.AppHolder;
import com.zalveren.miaolive.util.NetworkHelper;
import com.zalveren.miaolive.util.ToastUtil;

import java.io.IOException;
import java.net.UnknownHostException;

import mg.com.mlive.mliveapp.R;
import okhttp3.Call;

public abstract class MainThreadFailureCallback implements StringFailureCallback {
    @Override
    public final void onFailure(Call call, final IOException e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (e instanceof UnknownHostException && !NetworkHelper.isNetworkAvailable(AppHolder.getInstance())) {
                    ToastUtil.showToast(R.string.network_error);
                }
                MainThreadFailureCallback.this.onFailure(e.getMessage());
            }
        });
    }
}
