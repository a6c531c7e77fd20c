/*
 * Shows a modal, non-cancelable waiting dialog with a tip text and an icon that rotates until the
 * dialog is dismissed. setTip can be called before or after the dialog is built, and show adds the
 * fragment only if it is not already added.
 */
package com.zalveren.miaolive.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import mg.com.mlive.mliveapp.R;

/**
 * 请等待对话框
 */

public class WaitDialog extends DialogFragment {

    /**
     * Kept so that a tip set before onCreateDialog is applied once the view exists.
     */
    private String tip;
    private TextView tipView;
    private ImageView iconView;
    private ObjectAnimator rotateAnimator;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity(), R.style.dialog_style);
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.wait_loading_layout, null);
        iconView = root.findViewById(R.id.iv_icon);
        tipView = root.findViewById(R.id.tip);
        if (!TextUtils.isEmpty(tip)) {
            tipView.setText(tip);
        }
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // Dims what lies behind the dialog by half.
            lp.dimAmount = 0.5f;
            window.setAttributes(lp);
        }
        dialog.setCanceledOnTouchOutside(false);
        setCancelable(false);

        // One full turn per second, repeated endlessly from 0 with linear timing.
        rotateAnimator = ObjectAnimator.ofFloat(iconView, "rotation", 0f, 360);
        rotateAnimator.setDuration(1000L);
        rotateAnimator.setRepeatCount(-1);
        rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // cancel() also ends the animator, so dismissing puts the icon back at 0 rotation.
                iconView.setRotation(0);
            }
        });
        rotateAnimator.start();
        return dialog;
    }

    public void show(FragmentManager fm) {
        // Showing twice is a no-op; committing with state loss lets it show even after the host's
        // state has been saved.
        if (isAdded()) return;
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(this, "WaitDialog");
        ft.commitAllowingStateLoss();
    }

    public void setTip(String tip) {
        this.tip = tip;
        if (tipView != null) {
            tipView.setText(tip);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Stops the endless rotation so it does not keep running after the dialog is gone.
        if (rotateAnimator != null && rotateAnimator.isRunning()) {
            rotateAnimator.cancel();
        }
    }

    /**
     * False before the dialog has been created.
     */
    public boolean isShowing() {
        Dialog dialog = getDialog();
        return dialog != null && dialog.isShowing();
    }
}
