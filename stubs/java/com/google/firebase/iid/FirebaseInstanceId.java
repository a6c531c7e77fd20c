// Stand-in for Firebase Instance ID: FirebaseInstanceId. Service SDK, not rebuilt.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.messaging.FirebaseMessagingService;

import java.util.UUID;

/**
 * Makes this installation's registration token on first use and hands it to the app's messaging
 * service (onNewToken); later calls return the same token.
 */
public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * The token is kept in the SDK's own preferences file, as the SDK keeps it: a new install (or
     * cleared data) gets a new token, which is handed to the messaging service once.
     */
    public synchronized String getToken() {
        Context app = currentApplication();
        SharedPreferences prefs = app == null ? null
                : app.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE);
        String token = prefs == null ? null : prefs.getString("token", null);
        if (token == null) {
            String id = UUID.randomUUID().toString().replace("-", "");
            token = id.substring(0, 11) + ":" + UUID.randomUUID().toString().replace("-", "") + id.substring(11);
            if (prefs != null) {
                prefs.edit().putString("token", token).apply();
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
