/*
 * Holds the application Context and two static flags, ready and enabled, which every caller
 * shares. The Context is captured once, on the first getInstance call, and the instance getters
 * and setters read and write the static flags directly.
 */
package com.zalveren.miaolive.manager;

import android.content.Context;

public class AppContextHolder {

    private static Context appContext;
    private static AppContextHolder instance;

    private static boolean ready;
    /**
     * Starts as true, while ready starts as false.
     */
    private static boolean enabled = true;

    public AppContextHolder(){
    }

    /**
     * Only the first call stores a Context, and it keeps that context's application Context; later
     * calls ignore their argument.
     */
    public static AppContextHolder getInstance(Context context) {
        if (instance == null) {
            synchronized (RoomTipImageCache.class) {
                if (instance == null) {
                    instance = new AppContextHolder();
                    appContext = context.getApplicationContext();
                }
            }
        }
        return instance;
    }

    public boolean getReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        AppContextHolder.ready = ready;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        AppContextHolder.enabled = enabled;
    }
}
