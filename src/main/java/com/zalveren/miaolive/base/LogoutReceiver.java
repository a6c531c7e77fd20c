/*
 * Receiver that, on each logout-check broadcast, shows a dialog over the activity it was
 * registered in, dims that activity's window, and resets the stored logout flag so the check does
 * not fire again. The key listener consumes Back events with a zero repeat count, and outside taps
 * do not cancel the dialog. Confirming restores the window's alpha, finishes a RoomActivity at
 * once, logs out through LoginManager and finishes all activities through AppHolder. The context
 * is cast to Activity without a check, so it must be registered from an Activity.
 */
package com.zalveren.miaolive.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zalveren.miaolive.AppHolder;
import com.zalveren.miaolive.manager.LoginManager;
import com.zalveren.miaolive.util.DeviceUtils;
import com.zalveren.miaolive.util.SharedPrefs;
import com.zalveren.miaolive.ui.activity.RoomActivity;

import mg.com.mlive.mliveapp.R;

public class LogoutReceiver extends BroadcastReceiver {
    private View dialogView;
    private TextView confirmView;
    /**
     * Shared between onReceive and onConfirmClick; null means no dialog is currently built.
     */
    AlertDialog dialog;

    @Override
    public void onReceive(Context context, Intent intent) {
        // A dialog that is already showing is dismissed and dropped, so a repeated broadcast
        // builds a fresh dialog rather than stacking a second one. A built dialog that is not
        // showing is reused.
        if(dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
        }
        Activity activity = (Activity) context;
        if (!activity.isFinishing()) {
            if (dialog == null) {
                dialogView = LayoutInflater.from(context).inflate(R.layout.view_device_logout, null);
                confirmView = dialogView.findViewById(R.id.DeviceLogout_tvConfirm);
                // The lambda captures this context, so confirming acts on the activity that
                // received the broadcast.
                confirmView.setOnClickListener(view -> onConfirmClick(context, view));
                dialog = new AlertDialog.Builder(context, R.style.dialog_style).setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK
                                && event.getRepeatCount() == 0) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                }).setView(dialogView).create();
                dialog.setCanceledOnTouchOutside(false);
                WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                // Fixes the dialog width at 120dp, converted to pixels for the device density.
                params.width = DeviceUtils.dpToPx(context, 120.0F);
                dialog.getWindow().setAttributes(params);
            }

            if (!dialog.isShowing()) {
                WindowManager.LayoutParams params = activity.getWindow().getAttributes();
                // Dims the whole activity window to 60% opacity while the dialog is up;
                // onConfirmClick sets it back to 1.
                params.alpha = 0.6f;
                activity.getWindow().setAttributes(params);
                dialog.show();
                // Restores the default package_0 value, which BaseActivity.onResume treats as no
                // pending logout.
                SharedPrefs.putString(AppHolder.getInstance(), "userTopNumber", "mg.com.mlive.mliveapp_0");
            }
        }

    }

    private void onConfirmClick(Context context, View v) {
        Activity activity = (Activity) context;
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = 1f;
        activity.getWindow().setAttributes(params);
        dialog.show();
        logoutAndExit(context);
        dialog.dismiss();
        dialog = null;
    }

    private void logoutAndExit(Context context) {
        Activity activity = (Activity) context;
        // A RoomActivity is finished directly before logout; other activities close through
        // finishAllActivities.
        if (activity instanceof RoomActivity) {
            activity.finish();
        }
        LoginManager.getInstance(activity).logout(true);
        AppHolder.getInstance().finishAllActivities();
    }
}
