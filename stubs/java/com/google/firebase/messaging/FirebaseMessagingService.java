// Stand-in for Firebase Cloud Messaging: FirebaseMessagingService. Service SDK, not rebuilt.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.List;

/**
 * Base of the app's messaging service. Tokens and messages are handed to the service that the
 * manifest registers for com.google.firebase.MESSAGING_EVENT: it is created, given the token or
 * message on the main thread, and destroyed again, as the system does for a push.
 */
public class FirebaseMessagingService extends Service {

    static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    private interface Delivery {
        void deliverTo(FirebaseMessagingService service);
    }

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Hands a message to the app's messaging service, as a push from the server would. For tests.
     */
    public static void deliverMessage(Context context, final RemoteMessage message) {
        dispatch(context, new Delivery() {
            @Override
            public void deliverTo(FirebaseMessagingService service) {
                service.onMessageReceived(message);
            }
        });
    }

    /**
     * Hands a new registration token to the app's messaging service (FirebaseInstanceId does this).
     */
    public static void deliverNewToken(Context context, final String token) {
        dispatch(context, new Delivery() {
            @Override
            public void deliverTo(FirebaseMessagingService service) {
                service.onNewToken(token);
            }
        });
    }

    private static void dispatch(Context context, final Delivery delivery) {
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(ACTION_MESSAGING_EVENT).setPackage(app.getPackageName());
                List<ResolveInfo> services = app.getPackageManager().queryIntentServices(intent, 0);
                if (services == null || services.isEmpty()) {
                    return;
                }
                FirebaseMessagingService service;
                try {
                    service = (FirebaseMessagingService) Class.forName(services.get(0).serviceInfo.name,
                            true, app.getClassLoader()).newInstance();
                } catch (ReflectiveOperationException | ClassCastException e) {
                    throw new IllegalStateException("Cannot create the messaging service", e);
                }
                service.attachBaseContext(app);
                service.onCreate();
                try {
                    delivery.deliverTo(service);
                } finally {
                    service.onDestroy();
                }
            }
        });
    }
}
