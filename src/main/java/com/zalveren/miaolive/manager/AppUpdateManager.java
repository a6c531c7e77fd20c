/*
 * Drives the in-app update flow: asking the server for the latest version, showing an update
 * dialog or tip, and downloading the new APK through the system DownloadManager. checkUpdate posts
 * the current version name and, in the HTTP callback, acts on the foreground FragmentActivity,
 * either showing UpdateDialogFragment or posting an EventCheckUpdate on EventBus. downloadApk
 * deletes any previous APK, registers a one-shot receiver, enqueues the download and stores its id
 * in downloadId; the receiver matches that id, installs on success, then unregisters itself. The
 * singleton keeps that id alive between the enqueue and the broadcast.
 */
package com.zalveren.miaolive.manager;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.app.http.ApiRequest;
import com.app.http.HttpCallback;
import com.zalveren.miaolive.AppHolder;
import com.zalveren.miaolive.model.Update;
import com.zalveren.miaolive.model.event.EventCheckUpdate;
import com.zalveren.miaolive.net.HttpUtil;
import com.zalveren.miaolive.ui.activity.SettingActivity;
import com.zalveren.miaolive.ui.activity.SplashActivity;
import com.zalveren.miaolive.ui.fragment.UpdateDialogFragment;
import com.zalveren.miaolive.ui.fragment.UpdateTipDialogFragment;
import com.zalveren.miaolive.util.AppUtils;
import com.zalveren.miaolive.util.FileUtils;
import com.zalveren.miaolive.util.JsonUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

import mg.com.mlive.mliveapp.R;

public class AppUpdateManager {

    private static AppUpdateManager instance;

    /**
     * Id of the download most recently enqueued here; -1 means none yet, and the receiver ignores
     * completions for any other id.
     */
    private long downloadId = -1;

    private AppUpdateManager() {

    }

    public static AppUpdateManager getInstance() {
        if (instance == null) {
            synchronized (AppUpdateManager.class) {
                if (instance == null) {
                    instance = new AppUpdateManager();
                }
            }
        }
        return instance;
    }

    public void checkUpdate() {
        ApiRequest request = new ApiRequest("https://home.app.example/About/getAppVersion");
        request.putParam("devType", "android");
        request.putParam("curVersion", AppUtils.getVersionName(AppHolder.getInstance()));
        HttpUtil.postForm(request, new HttpCallback<String>() {
            @Override
            protected void onSuccess(int code, String obj) {
                Activity curActivity = AppHolder.getInstance().getCurrentActivity();
                // The response is dropped when no FragmentActivity is in front, since the dialog
                // needs its support fragment manager.
                if (curActivity == null || !(curActivity instanceof FragmentActivity)) return;
                FragmentActivity activity = (FragmentActivity) curActivity;
                // Code 100 brings update details in obj and shows the dialog; code 110 leads to a
                // toast or an event, and any other code does nothing.
                if (code == 100) {
                    Update update = JsonUtils.fromJsonOrNull(obj, Update.class);
                    // The force flag, download URL and update notes reach the dialog as fragment
                    // arguments under these three keys.
                    Bundle bundle = new Bundle();
                    bundle.putInt("force_update", update.getIsForceUpdate());
                    bundle.putString("update_url", update.getAndroidUrl());
                    bundle.putString("update_info", update.getUpdateInfo());
                    UpdateDialogFragment fragment = new UpdateDialogFragment();
                    fragment.setArguments(bundle);
                    fragment.show(activity.getSupportFragmentManager(), "update_fragment");
                } else if (code == 110) {
                    // Inside SettingActivity the result appears as a toast; anywhere else an
                    // EventCheckUpdate with force false is posted for subscribers instead.
                    if (curActivity instanceof SettingActivity) {
                        Toast.makeText(activity, "The current version is the latest version", Toast.LENGTH_SHORT).show();
                    } else {
                        EventCheckUpdate event = new EventCheckUpdate();
                        event.setForce(false);
                        EventBus.getDefault().post(event);
                    }

                }
            }
        });
    }

    public void downloadApk(Activity activity, String url) {
        // The old file goes first so the download writes update/miao.apk afresh; deleteOldApk also
        // creates the folder if it is missing.
        deleteOldApk();

        // 注册接收下载完毕事件的BroadcastReceiver
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // Registered on the application context before the enqueue, so even a quick completion is
        // caught; it stays registered until the matching broadcast arrives.
        AppHolder.getInstance().registerReceiver(downloadReceiver, filter);

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        //设置允许使用的网络类型，移动网络或者WIFI
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager
                .Request.NETWORK_WIFI);
        //移动网络情况下是否允许漫游
        request.setAllowedOverRoaming(true);
        configureDownload(request);
        setDownloadDestination(request);
        request.setVisibleInDownloadsUi(true);
        DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context
                .DOWNLOAD_SERVICE);
        // A later downloadApk call overwrites this id, so only the newest download leads to
        // installation.
        downloadId = downloadManager.enqueue(request);
    }


    private void configureDownload(DownloadManager.Request request) {
        //给Notification上标题
        request.setTitle(AppHolder.getInstance().getString(R.string.app_name));
        //设置通知栏的显示
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
    }

    private void setDownloadDestination(DownloadManager.Request request) {
        //设置下载后apk文件的保存位置
        request.setDestinationUri(Uri.fromFile(new File(FileUtils.getCacheDirectory(AppHolder
                .getInstance(), "update"), "miao.apk")));
    }

    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                // Broadcasts with no id or another id are ignored and leave the receiver
                // registered.
                if (id == -1 || id != downloadId) return;
                DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                Cursor c = dm.query(new DownloadManager.Query().setFilterById(id));
                // A completion broadcast also comes for failed downloads, so ok is true only when
                // the row exists and its status is STATUS_SUCCESSFUL.
                boolean ok = c != null && c.moveToFirst()
                        && c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL;
                if (c != null) c.close();
                if (ok) {
                    AppUtils.installApk(context);
                }
                // Unregistering happens whether or not the download succeeded, making the receiver
                // one-shot per matching completion.
                AppHolder.getInstance().unregisterReceiver(this);
            }
        }
    };

    /**
     * 欢迎页更新检查
     *
     * @param activity 当前页面
     */
    public void checkUpdateOnSplash(Activity activity) {
        // Only SplashActivity posts the event; on any other activity this call does nothing.
        if (activity instanceof SplashActivity) {
            EventCheckUpdate event = new EventCheckUpdate();
            event.setForce(false);
            EventBus.getDefault().post(event);
        }
    }

    public void showUpdateTip(FragmentActivity activity) {
        UpdateTipDialogFragment updateTipDialogFragment = new UpdateTipDialogFragment();
        updateTipDialogFragment.show(activity.getSupportFragmentManager(), "update_tip_fragment");
    }

    private void deleteOldApk() {
        File fileDir = FileUtils.getCacheDirectory(AppHolder.getInstance(), "update");
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        File file = new File(fileDir, "miao.apk");
        // The isFile check keeps a directory of that name from being deleted.
        if (file.exists() && file.isFile()) {
            file.delete();
        }
    }

}
