/*
 * Shows a two-button alert that can only be closed by pressing a button and reports the choice
 * through an optional BoolCallback. The positive button, labelled flow_no, calls onToggle(false),
 * and the negative button, labelled flow_ok, calls onToggle(true). If no callback has been set,
 * pressing either button only closes the dialog.
 */
package com.zalveren.miaolive.ui.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.zalveren.miaolive.callback.BoolCallback;

import mg.com.mlive.mliveapp.R;

public class FlowDialogFragment extends DialogFragment {


    /**
     * Stays null until setConfirmCallback is called; both button handlers check it before calling.
     */
    private BoolCallback confirmCallback;


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.flow_tips))
                .setPositiveButton(R.string.flow_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (confirmCallback != null) {
                            confirmCallback.onToggle(false);
                        }
                    }
                })
                .setNegativeButton(R.string.flow_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (confirmCallback != null) {
                            confirmCallback.onToggle(true);
                        }
                    }
                })
                .setCancelable(false)
                .create();
        // Turning off cancelation on both the dialog and the fragment stops the back key and
        // outside taps from closing it, so the callback always hears a choice.
        dialog.setCanceledOnTouchOutside(false);
        setCancelable(false);
        return dialog;
    }

    public void setConfirmCallback(BoolCallback confirmCallback) {
        this.confirmCallback = confirmCallback;
    }
}
