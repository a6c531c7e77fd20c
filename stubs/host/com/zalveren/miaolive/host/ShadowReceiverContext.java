package com.zalveren.miaolive.host;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * The system hands a receiver registered in code the context it was registered on: an activity's
 * receiver gets that activity (base.LogoutReceiver casts it to Activity). Robolectric runs an
 * activity on the application's ContextImpl and hands receivers the sender's ContextImpl. This
 * shadow of ContextImpl (registered in src/test/resources/robolectric.properties) remembers which
 * activity was being created, started or resumed when a receiver was registered, and hands the
 * receiver that activity; all else is Robolectric's. {@link #install} follows an application's
 * activities.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ShadowReceiverContext extends ShadowContextImpl {

    private static final Map<BroadcastReceiver, BroadcastReceiver> registered = new IdentityHashMap<>();
    private static Activity inLifecycle;

    /** Follows the activities of the app: which one is in onCreate, onStart or onResume. */
    public static void install(Application app) {
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityPreCreated(Activity activity, Bundle savedInstanceState) {
                inLifecycle = activity;
            }

            @Override
            public void onActivityPreStarted(Activity activity) {
                inLifecycle = activity;
            }

            @Override
            public void onActivityPreResumed(Activity activity) {
                inLifecycle = activity;
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                inLifecycle = null;
            }

            @Override
            public void onActivityStarted(Activity activity) {
                inLifecycle = null;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                inLifecycle = null;
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /** The receiver as registered: one that hands the registering activity to the app's receiver. */
    private static synchronized BroadcastReceiver forActivity(final BroadcastReceiver receiver) {
        final Activity owner = inLifecycle;
        if (owner == null) {
            return receiver;
        }
        BroadcastReceiver wrapper = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                receiver.setPendingResult(getPendingResult());
                receiver.onReceive(owner, intent);
            }
        };
        registered.put(receiver, wrapper);
        return wrapper;
    }

    private static synchronized BroadcastReceiver asRegistered(BroadcastReceiver receiver) {
        BroadcastReceiver wrapper = registered.remove(receiver);
        return wrapper == null ? receiver : wrapper;
    }

    @Implementation
    @Override
    protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        return super.registerReceiver(forActivity(receiver), filter);
    }

    @Implementation
    @Override
    protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, int flags) {
        return super.registerReceiver(forActivity(receiver), filter, flags);
    }

    @Implementation
    @Override
    protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, String permission, Handler scheduler) {
        return super.registerReceiver(forActivity(receiver), filter, permission, scheduler);
    }

    @Implementation
    @Override
    protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, String permission, Handler scheduler,
                                      int flags) {
        return super.registerReceiver(forActivity(receiver), filter, permission, scheduler, flags);
    }

    @Implementation
    @Override
    protected void unregisterReceiver(BroadcastReceiver receiver) {
        super.unregisterReceiver(asRegistered(receiver));
    }
}
