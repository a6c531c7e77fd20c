/*
 * Streams an OkHttp response body into the file at savePath and reports a success flag to the
 * subclass on the main thread.
 */
package com.zalveren.miaolive.net;

import android.os.Handler;
import android.os.Looper;

import com.zalveren.miaolive.util.IoUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Saves a fetched body to a file. onResponse(isSuccess, filePath) runs on the main thread with the
 * save path, whether the download worked or not.
 */
public abstract class DownloadCallback implements Callback {

    /**
     * A main-looper handler, so deliver() runs the abstract onResponse on the UI thread instead of
     * on OkHttp's worker thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String savePath;

    public DownloadCallback(String savePath) {
        this.savePath = savePath;
    }

    public abstract void onResponse(boolean isSuccess, String filePath);

    @Override
    public void onFailure(Call call, IOException e) {
        deliver(false);
    }

    @Override
    public void onResponse(Call call, Response response) {
        // Stays false for a non-2xx status, a null body, or a write that writeToPath reports as
        // failed.
        boolean success = false;
        ResponseBody body = response.body();
        try {
            if (response.isSuccessful() && body != null) {
                success = IoUtils.writeToPath(body.byteStream(), savePath);
            }
        } finally {
            // Closing in finally frees the body and the connection even if writing throws; in that
            // case deliver is not reached.
            response.close();
        }
        deliver(success);
    }

    private void deliver(final boolean success) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // savePath is passed even on failure, so subclasses must go by the flag, not by
                // the path.
                onResponse(success, savePath);
            }
        });
    }
}
