/*
 * Turns a JSON push message into a system notification. showNotification picks the tap target from
 * msgtype: 1 opens a room, 3 opens a web page with a token appended, and any other value gives an
 * empty intent. It posts on the "MGlobal" channel with the session user's idx as the notification
 * id, so a new notification replaces the previous one. createChannel registers that channel on
 * Android 8.0 and later. Exceptions are logged and not rethrown.
 */
package com.zalveren.miaolive.manager;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.zalveren.miaolive.AppHolder;
import com.zalveren.miaolive.model.Anchor;
import com.zalveren.miaolive.model.User;
import com.zalveren.miaolive.ui.activity.RoomActivity;
import com.zalveren.miaolive.ui.activity.WebActivity;
import com.zalveren.miaolive.util.TextUtil;

import mg.com.mlive.mliveapp.R;

import org.json.JSONObject;

public class NotificationHelper {
    public static void showNotification(String message) {
        try {


        Context appContext = AppHolder.getInstance().getApplicationContext();
        // A null or empty message posts nothing.
        if (TextUtils.isEmpty(message)) return;
        JSONObject jsonObject = null;
        Intent intent=null;
        Log.e("f_Notification", message);
            jsonObject = new JSONObject(message);
            int msgType = jsonObject.optInt("msgtype");
            // For example {"msgtype":1,"roomid":7,...} builds a room intent, and
            // {"msgtype":3,"url":...} builds a web intent.
            if (msgType == 1) {
                intent = buildRoomIntent(appContext, jsonObject);
            } else if (msgType == 3) {
                intent = buildWebIntent(appContext, jsonObject.optString("url"));
            }else{
                intent=new Intent();
            }
            // A null intent means the target was rejected (user not logged in, own room, invalid
            // anchor or missing url), so no notification is shown.
            if (intent == null) return;

            try {
                String title = jsonObject.optString("title");
                String content = jsonObject.optString("content");

                Notification notify;

                NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext, "MGlobal");
                if (intent != null) {
                    // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
                    // PendingIntent, whose extras are replaced by the latest intent.
                    builder.setContentIntent(PendingIntent.getActivity(appContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
                }
                builder.setLargeIcon(BitmapFactory.decodeResource(appContext.getResources(), R.mipmap.icon))
                        .setSmallIcon(R.mipmap.icon)
                        .setContentTitle(title)
                        .setContentText(content)
                        .setWhen(System.currentTimeMillis());
                notify = builder.build();

                // DEFAULT_ALL turns on default sound, vibration and lights. Assigning flags
                // replaces any flags the builder set with auto-cancel alone.
                notify.defaults = Notification.DEFAULT_ALL;
                notify.flags = Notification.FLAG_AUTO_CANCEL;
                User user = UserSession.getInstance().getUser();
                NotificationManagerCompat.from(appContext).notify(user.getIdx(), notify);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            Log.e("f_Notification==", ""+e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Fills an Anchor from roomid, serverid and useridx, with missing keys read as 0. It returns
     * null unless the user is logged in, the anchor is someone else and the anchor passes isLegal.
     */
    private static Intent buildRoomIntent(Context context, JSONObject jo) {
        if (context == null || jo == null) return null;
        User user = UserSession.getInstance().getUser();
        if (!user.isLogin()) return null;
        Anchor anchor = new Anchor();
        anchor.setRoomId(jo.optInt("roomid"));
        anchor.setServerId(jo.optInt("serverid"));
        anchor.setUserIdx(jo.optInt("useridx"));
        //自己不能进自己的房间
          if (UserSession.getInstance().getUser().getIdx()==anchor.getUserIdx()) {
            return null;
        }
        if (!anchor.isLegal()) return null;


        Intent intent = RoomActivity.createIntent(context.getApplicationContext(), anchor);
        // Needed because the room activity is started from an application Context rather than an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return intent;
    }

    private static Intent buildWebIntent(Context context, String url) {
        if (context == null || url == null) return null;
        User user = UserSession.getInstance().getUser();
        if (!user.isLogin()) return null;

        User self = UserSession.getInstance().getUser();
        if (self == null) return null;

        // The token from TextUtil.buildAdToken is built from the user's idx and stored password
        // and concatenated onto the url as is.
        String tokenUrl = url + TextUtil.buildAdToken(self.getIdx(), self.getPassword(), 0);
        String title = AppHolder.getInstance().getString(R.string.app_name);

        return WebActivity.createIntent(context, tokenUrl, title);
    }

    public static void createChannel() {
        // Notification channels exist only from API 26, so older versions skip this.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Context appContext = AppHolder.getInstance();
            NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
            // The channel is created only when it is missing, so repeated calls do nothing.
            if (notificationManager != null && notificationManager.getNotificationChannel("MGlobal") == null) {


                NotificationChannel notificationChannel = new NotificationChannel("MGlobal",
                        appContext.getString(R.string.app_name),
                        NotificationManager.IMPORTANCE_DEFAULT);

                notificationChannel.setDescription("");
                notificationChannel.enableLights(true);
                notificationChannel.enableVibration(true);
                notificationManager.createNotificationChannel(notificationChannel);


            }
        }
    }
}
