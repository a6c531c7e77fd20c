/*
 * Receives Firebase Cloud Messaging callbacks: a refreshed push token is saved locally and, when a
 * user is logged in, sent to the server over the app socket. An incoming message with a data
 * payload has its "json" entry passed on to be shown as a notification.
 */
package com.zalveren.miaolive.google;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zalveren.miaolive.AppHolder;
import com.zalveren.miaolive.manager.NotificationHelper;
import com.zalveren.miaolive.manager.UserSession;
import com.zalveren.miaolive.model.User;
import com.zalveren.miaolive.net.BaseSocket;
import com.zalveren.miaolive.util.ChannelUtils;
import com.zalveren.miaolive.util.SharedPrefs;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        // The token is saved before the login check, so it is kept even when no user is logged in
        // yet.
        SharedPrefs.putString(AppHolder.getInstance(), "google_push", token);
        User user = UserSession.getInstance().getUser();
        // An index of zero or less is treated as not logged in, so nothing is sent.
        if (user != null && user.getIdx() > 0) {
            int type = 1;

            int outerIdx = user.getIdx();
            BaseSocket.getInstance().sendGooglePushToken(outerIdx, type, ChannelUtils.getChannelId(), token.getBytes());
        }
    }


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        if (remoteMessage.getData().size() > 0) {

            // This is null if the payload has no "json" key.
            String data = remoteMessage.getData().get("json");

            NotificationHelper.showNotification(data);
        }

        remoteMessage.getNotification();

    }
}
