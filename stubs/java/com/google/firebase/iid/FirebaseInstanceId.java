// Stand-in for Firebase Instance ID: FirebaseInstanceId. Service SDK, not rebuilt.
package com.google.firebase.iid;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessagingService;

import java.util.UUID;

/**
 * Makes this installation's registration token on first use and hands it to the app's messaging
 * service (onNewToken); later calls return the same token.
 */
public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized String getToken() {
        if (token == null) {
            String id = UUID.randomUUID().toString().replace("-", "");
            token = id.substring(0, 11) + ":" + UUID.randomUUID().toString().replace("-", "") + id.substring(11);
            Context app = currentApplication();
            if (app != null) {
                FirebaseMessagingService.deliverNewToken(app, token);
            }
        }
        return token;
    }

    /**
     * The SDK finds the application on its own; so does the stand-in, through the framework's
     * current application.
     */
    private static Context currentApplication() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }
}
