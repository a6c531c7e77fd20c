/*
 * Shows short toasts using the application instance from AppHolder, and does nothing when that
 * instance is missing or the text is empty. The resource-id form looks up the string and then goes
 * through the text form. The text form shows the toast directly on the main thread, and from any
 * other thread posts the same toast to a handler on the main looper.
 */
package com.zalveren.miaolive.util;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.zalveren.miaolive.AppHolder;

/**
 * Short toasts on the application context. Callers on any thread (the socket, OkHttp) are moved
 * to the main thread first.
 */
public class ToastUtil {

    /**
     * Bound to the main looper when the class loads, so anything posted here runs on the UI
     * thread, whatever thread posted it.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void showToast(final int resId) {
        AppHolder app = AppHolder.getInstance();
        if (app == null) {
            return;
        }
        showToast(app.getString(resId));
    }

    public static void showToast(final String text) {
        if (TextUtils.isEmpty(text) || AppHolder.getInstance() == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(AppHolder.getInstance(), text, Toast.LENGTH_SHORT).show();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(AppHolder.getInstance(), text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
